/*
 * Defaults for a dimension-unit value: a constant DP expression, a type helper that falls back to
 * DP and checks with IS_DIMENSION_UNIT, and a ValueValidatorLambda parser.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object ExpressionDefaults3 {

    @JvmField
    val defaultValue = Expression.constant(DimensionUnit.DP)

    @JvmField
    val valueTypeHelper = TypeHelper.from(DimensionUnit.DP, JsonTemplates.IS_DIMENSION_UNIT)

    @JvmField
    val defaultParser = ValueValidatorLambda(14)
}
