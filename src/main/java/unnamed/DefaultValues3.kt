/*
 * Holds shared constant default expressions, along with validators for duration, interval and
 * offset values.
 */
package unnamed

import com.yandex.div.json.expressions.Expression

internal object DefaultValues3 {
    val defaultEnabled: Expression<Boolean> = Expression.constant(true)
    val defaultMinDuration: Expression<Long> = Expression.constant(1L)
    val defaultMaxDuration: Expression<Long> = Expression.constant(800L)
    val defaultInterval: Expression<Long> = Expression.constant(50L)

    /**
     * Durations must be strictly positive, while interval and offset values may be zero.
     */
    val durationValidator = Validator { durationValue -> durationValue > 0 }
    val intervalValidator = Validator { durationValue -> durationValue >= 0 }
    val offsetValidator = Validator { durationValue -> durationValue >= 0 }
}
