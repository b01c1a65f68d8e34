/*
 * Companion constants exposed as static fields through @JvmField: a constant zero Long expression
 * and two Validator instances.
 */
package unnamed

import com.yandex.div.json.expressions.Expression

abstract class DefaultExpressions3 {

    companion object {
        @JvmField
        val defaultZeroLong: Expression<Long> = Expression.constant(0L)
        @JvmField
        val defaultLengthValidator = Validator(6)
        @JvmField
        val defaultRangeValidator = Validator(7)
    }
}
