/*
 * Groups template defaults: constant expressions for the mode, interpolator, a duration of 1 and a
 * zero delay, type helpers that accept only Mode or Interpolator values, and non-negative
 * validators.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.internal.parser.ValueValidator
import com.yandex.div.json.expressions.Expression

internal object TemplateDefaults {
    val DEFAULT_MODE = Expression.constant(Mode.NORMAL)
    val INTERPOLATOR = Expression.constant(Interpolator.LINEAR)
    val DURATION = DurationValue(IntegerValue(Expression.constant(1L)))
    val DELAY = Expression.constant(0L)

    // Validators
    val MODE_VALIDATOR = TypeHelper.from(Mode.NORMAL) { it is Mode }
    val INTERPOLATOR_VALIDATOR = TypeHelper.from(Interpolator.LINEAR) { it is Interpolator }
    /**
     * Start and end both accept zero, so only negative values fail; -1 is rejected and 0 passes.
     */
    val START_VALIDATOR = ValueValidator<Long> { value: Long -> value >= 0 }
    val END_VALIDATOR = ValueValidator<Long> { value: Long -> value >= 0 }
}
