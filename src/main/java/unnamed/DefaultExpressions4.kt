/*
 * Holds a shared constant true expression for use as a default.
 */
package unnamed

import com.yandex.div.json.expressions.Expression

object DefaultExpressions4 {
    val TRUE_VALUE: Expression<Boolean> = Expression.Companion.constant(true)
}
