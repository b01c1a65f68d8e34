/*
 * Holds shared CoverageMode defaults: a constant PARTIAL expression, a type helper that falls back
 * to PARTIAL and is checked by DefaultNames.coverageModeCheck, and one validator.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object DivExpressionDefaults {

    val partialConstant: Expression<CoverageMode> = Expression.constant(CoverageMode.PARTIAL)

    val partialTypeHelper: TypeHelper<CoverageMode> =
        TypeHelper.from(CoverageMode.PARTIAL, DefaultNames.coverageModeCheck)

    val partialValidator: ValidatorBound =
        ValidatorBound(19)
}
