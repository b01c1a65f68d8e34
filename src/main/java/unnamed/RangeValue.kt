/*
 * Holds two shape values and an optional double expression. It writes JSON through the built-in
 * parser component, caches its hash, and offers an equality check that evaluates expressions in
 * separate resolvers.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class RangeValue(
    @JvmField val first : ShapeValue,
    @JvmField val second : ShapeValue,
    @JvmField val value : Expression<Double>?,
    ) : JSONSerializable, Hashable {

    private var hashCode: Int? = null

    override fun writeToJSON(): JSONObject =
        builtInParserComponent.Y8.value.serialize(builtInParsingContext, this)

    override fun hash(): Int {
        hashCode?.let { return it }
        var result = RangeValue::class.hashCode()
        result += first.hash()
        result += second.hash()
        // A null value contributes 0, since Kotlin's hashCode on a null reference is 0. The
        // expression object is hashed, not its evaluated number.
        result += value.hashCode()
        hashCode = result
        return result
    }

    fun equals(
        other : RangeValue?,
        resolver: ExpressionResolver,
        otherResolver: ExpressionResolver
        ) : Boolean {
        if (other == null) {
            return false
        }
        if (first.equals(other.first, resolver, otherResolver) && second.equals(other.second, resolver, otherResolver)) {
            // Each side evaluates in its own resolver, so both null counts as equal, while null
            // against any number, such as 50.0, does not.
            val d = value?.let{ it -> it.evaluate(resolver) }
            val d2 = other.value?.let{ it -> it.evaluate(otherResolver) }
            return d == d2
        }
        return false
    }

    companion object {
        private val FIRST_DEFAULT = Expression.constant(50.0)

        private val SECOND_DEFAULT = Expression.constant(50.0)
    }

}
