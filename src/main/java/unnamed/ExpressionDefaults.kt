/*
 * Shared defaults: a constant DP unit expression, a TypeHelper defaulting to DP that accepts only
 * DimensionUnit values, and a SizeDefaultsHolder built with 18.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object ExpressionDefaults {
    val defaultExpression: Expression<DimensionUnit> = Expression.constant(DimensionUnit.DP)
    val defaultTypeHelper = TypeHelper.from(DimensionUnit.DP) { it is DimensionUnit }
    val defaultValidator = SizeDefaultsHolder(18)
}
