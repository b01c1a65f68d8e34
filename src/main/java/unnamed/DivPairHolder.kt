/*
 * Pairs two boolean expressions into a value that can be hashed and written to JSON. The hash is
 * computed once and memoized, and JSON output goes to the built-in serializer with the built-in
 * parsing context.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext

import org.json.JSONObject

class DivPairHolder(
    val primaryExpression: Expression<Boolean>,
    val secondaryExpression: Expression<Boolean>
) : JSONSerializable, Hashable {
    private var cachedHash: Int? = null

    override fun hash(): Int {
        // Later calls return the memoized sum, so the computation below runs only once per
        // instance.
        cachedHash?.let { return it }

        var result = DivPairHolder::class.hashCode()
        result += primaryExpression.hashCode()
        result += secondaryExpression.hashCode()

        cachedHash = result
        return result
    }

    override fun writeToJSON(): JSONObject =
        getBuiltInParserComponent().D0.value.serialize(getBuiltInParsingContext(), this)

    companion object {
        private val DEFAULT_VALUE = Expression.constant(true)
    }
}
