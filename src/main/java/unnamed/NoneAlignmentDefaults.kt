/*
 * Holds shared defaults for a ConstantValue field: NONE is the default expression and the
 * TypeHelper fallback, checked by ValueChecks.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object NoneAlignmentDefaults {
    @JvmField
    val defaultAlignment: Expression<ConstantValue> = Expression.constant(ConstantValue.NONE)
    @JvmField
    val alignmentTypeHelper: TypeHelper<ConstantValue> = TypeHelper.from(ConstantValue.NONE, ValueChecks.isConstantValue)
    @JvmField
    val defaultValue = SizeDefaultsHolder(0)
}
