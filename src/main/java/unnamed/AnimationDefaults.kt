/*
 * Shared constant defaults for animation duration, delay, vertical alignment and easing, plus type
 * helpers and validators for these fields, exposed to Java as static fields through JvmField.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object AnimationDefaults {
    @JvmField
    val defaultDuration = Expression.constant<Long>(200L)
    @JvmField
    val defaultAlignment = Expression.constant<AlignmentVertical>(AlignmentVertical.BOTTOM)
    @JvmField
    val defaultEasing = Expression.constant<EasingType>(EasingType.EASE_IN_OUT)
    @JvmField
    val defaultDelay = Expression.constant<Long>(0L)

    /**
     * Each helper falls back to the same value as the matching constant default above.
     */
    @JvmField
    val alignmentTypeHelper = TypeHelper.Companion.from(default = AlignmentVertical.BOTTOM, TypeChecks.isAlignmentVertical)
    @JvmField
    val easingTypeHelper = TypeHelper.Companion.from(default = EasingType.EASE_IN_OUT, TypeChecks.isEasingType)
    @JvmField
    val durationValidator = FieldValidator(15)
    @JvmField
    val delayValidator = FieldValidator(16)
}
