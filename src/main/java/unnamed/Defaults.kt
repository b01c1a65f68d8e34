/*
 * Holds shared defaults for expression parsing: constant expressions for a 12 SP font size, a zero
 * double and a color, type helpers that pair a default unit or font weight with validators from
 * JsonTemplates, and two IntValidator instances.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object Defaults {
    @JvmField
    val defaultFontSize = Expression.constant(12.toLong())
    @JvmField
    val defaultFontSizeUnit = Expression.constant(DimensionUnit.SP)
    @JvmField
    val defaultDoubleValue = Expression.constant(0.0)
    @JvmField
    val defaultColor = Expression.constant(0xFF000000.toInt())
    @JvmField
    val unitTypeHelper = TypeHelper.from(DimensionUnit.SP, JsonTemplates.unitValidator)
    @JvmField
    val fontWeightTypeHelper = TypeHelper.from(ArrayHelpers.first(FontWeight.entries.toTypedArray()), JsonTemplates.fontWeightValidator)
    @JvmField
    val intValidator21 = IntValidator(21)
    @JvmField
    val intValidator22 = IntValidator(22)
}
