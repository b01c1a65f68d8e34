/*
 * Holds shared component defaults: constant expressions for the DEFAULT mode and a false enabled
 * flag, a plain AUTO layout mode, and a mode type helper that falls back to DEFAULT.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object ComponentDefaults {

    @JvmField
    val defaultMode = Expression.constant(ComponentMode.DEFAULT)

    @JvmField
    val defaultEnabled = Expression.constant(false)

    @JvmField
    val defaultAutoMode = ComponentLayoutMode.AUTO

    @JvmField
    val modeTypeHelper = TypeHelper.from(ComponentMode.DEFAULT, ParserFunctions.IS_COMPONENT_MODE)

}
