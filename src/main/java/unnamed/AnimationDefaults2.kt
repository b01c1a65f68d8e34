/*
 * Holds shared default values for animation properties as constant expressions: ease-in-out
 * easing, scale factors of 1.0 and a disabled flag of false. It also holds a type helper for
 * easing values and bound validators for duration, start delay, repeat count and id.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object AnimationDefaults2 {

    /**
     * This default easing, EASE_IN_OUT, is not the same as the LINEAR easing default in
     * AnimationDefinition's companion.
     */
    val DEFAULT_EASING: Expression<EasingType> = Expression.constant(EasingType.EASE_IN_OUT)

    val DEFAULT_SCALE_X: Expression<Double> = Expression.constant(1.0)

    val DEFAULT_SCALE_Y: Expression<Double> = Expression.constant(1.0)

    val DEFAULT_START_SCALE: Expression<Double> = Expression.constant(1.0)

    val DEFAULT_END_SCALE: Expression<Double> = Expression.constant(1.0)

    val DEFAULT_DISABLED: Expression<Boolean> = Expression.constant(false)

    val TYPE_HELPER_EASING = TypeHelper.Companion.from(EasingType.EASE_IN_OUT, DefaultNames.easingValidator)

    public val DURATION_VALIDATOR = ValidatorBound(5)

    val START_DELAY_VALIDATOR = ValidatorBound(6)

    val REPEAT_COUNT_VALIDATOR = ValidatorBound(7)

    val ID_VALIDATOR = ValidatorBound(8)
}
