/*
 * Supplies POST as both the default ActionTiming expression and the TypeHelper fallback, checked
 * by ParserFunctions.isActionTiming.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object PostPositionDefaults {
    @JvmField
    val DEFAULT_POSITION_VALUE = Expression.constant(ActionTiming.POST)
    @JvmField
    val TYPE_HELPER_POSITION = TypeHelper.from(ActionTiming.POST, ParserFunctions.isActionTiming)
}
