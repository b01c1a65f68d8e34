/*
 * Holds one shared constant-true Expression so callers need not build their own.
 */
package unnamed

import com.yandex.div.json.expressions.Expression

abstract class DivExpressions {
    companion object {
        @JvmField
        val trueExpression: Expression<Boolean> = Expression.constant(true)
    }
}
