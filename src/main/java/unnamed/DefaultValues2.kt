/*
 * Groups shared defaults: a constant zero expression, one validator and two validator bounds.
 */
package unnamed

import com.yandex.div.json.expressions.Expression

object DefaultValues2 {

    val DEFAULT_ZERO = Expression.constant(0L)
    val DEFAULT_PROVIDER = Validator(29)
    val DEFAULT_LEFT = ValidatorBound(0)
    val DEFAULT_RIGHT = ValidatorBound(1)
}
