/*
 * Holds one shared constant expression that always evaluates to true.
 */
package unnamed

import com.yandex.div.json.expressions.Expression

object ExpressionConstants {
    val trueExpression: Expression<Boolean> = Expression.constant(true)
}
