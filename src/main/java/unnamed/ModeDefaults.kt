/*
 * Supplies DP as the constant default dimension unit, together with a type helper that pairs DP
 * with the DIMENSION_UNIT entry.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object ModeDefaults {
    val DEFAULT_MODE: Expression<DimensionUnit> =
        Expression.constant(DimensionUnit.DP)

    val TYPE_HELPER_MODE =
        TypeHelper.from(
            DimensionUnit.DP,
            DefaultNames.DIMENSION_UNIT
        )
}
