/*
 * Defaults for a dimension-unit value: a constant DP expression and a type helper that falls back
 * to DP and checks with DivValueConverter.IS_DIMENSION_UNIT.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object ExpressionTypeDefaults {

    @JvmField
    val defaultValue = Expression.constant(DimensionUnit.DP)

    @JvmField
    val valueTypeHelper = TypeHelper.from(DimensionUnit.DP, DivValueConverter.IS_DIMENSION_UNIT)

}
