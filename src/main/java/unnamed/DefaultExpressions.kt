/*
 * Holds shared constants: four `Long` expressions that are all the constant zero, and four
 * `ValueKey` instances built from the consecutive integers 26 through 29.
 */
package unnamed

import com.yandex.div.json.expressions.Expression

object DefaultExpressions {
    val zeroExpressionA: Expression<Long> = Expression.constant(0L)
    
    val zeroExpressionB: Expression<Long> = Expression.constant(0L)

    val zeroExpressionC: Expression<Long> = Expression.constant(0L)

    val zeroExpressionD: Expression<Long> = Expression.constant(0L)

    val firstValueKey: ValueKey = ValueKey(26)

    val secondValueKey: ValueKey = ValueKey(27)

    val thirdValueKey: ValueKey = ValueKey(28)

    val fourthValueKey: ValueKey = ValueKey(29)
}
