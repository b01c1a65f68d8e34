/*
 * Shared defaults and helpers for a template: enabled defaults to true and duration to 5000,
 * alongside a display-mode validator, a position type helper and a list validator.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object TemplateDefaults2 {
    val ENABLED_DEFAULT: Expression<Boolean> = Expression.Companion.constant(true)
    val DURATION_DEFAULT: Expression<Long> = Expression.Companion.constant(5000L)
    val TEMPLATE_VALIDATOR = DisplayMode(DisplayModeSettings())
    /**
     * The helper defaults to the first declared PositionType and accepts only PositionType values.
     */
    val TYPE_HELPER: TypeHelper<PositionType> = TypeHelper.Companion.from(
        PositionType.values().first(),
        { it is PositionType }
    )
    val LIST_VALIDATOR = Validator(8)
}
