/*
 * Shared constant dp sizes: small is 5, while medium and large both hold 10.
 */
package unnamed

import com.yandex.div.json.expressions.Expression

object LengthDefaults {

    val DEFAULT_SMALL: DpSizeValue = DpSizeValue(Expression.constant(5L))

    val DEFAULT_MEDIUM: DpSizeValue = DpSizeValue(Expression.constant(10L))

    val DEFAULT_LARGE: DpSizeValue = DpSizeValue(Expression.constant(10L))

}
