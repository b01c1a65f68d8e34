/*
 * Holds shared dimension defaults: a DP unit expression, a scale of 1.0, a type helper that falls
 * back to DP and is checked by DimensionChecks.dimensionUnitCheck, plus stroke and validator
 * instances.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object DivDimensionDefaults {

    val dimensionParser: SolidStroke =
        SolidStroke(SolidStyleData())

    val defaultUnit: Expression<DimensionUnit> =
        Expression.constant(DimensionUnit.DP)

    val defaultScale: Expression<Double> =
        Expression.constant(1.0)

    val dimensionTypeHelper: TypeHelper<DimensionUnit> =
        TypeHelper.from(DimensionUnit.DP, DimensionChecks.dimensionUnitCheck)

    val dimensionValidator: DimensionValidator =
        DimensionValidator(0)
}
