/*
 * Holds immutable values that are written to JSON through the built-in parser component and hashed
 * field by field, with the hash computed once and cached.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class TemplateEntity(
    @JvmField val start: Expression<Long>,
    @JvmField val actions: List<x30>?,
    @JvmField val logId: String,
    @JvmField val items: List<x30>?,
    @JvmField val threshold: Expression<Long>?,
    @JvmField val tag: String?
) : JSONSerializable, Hashable {

    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.J8.value.a(builtInParsingContext, this)
    }

    @JvmField
    var _hash: Int? = null

    override fun hash(): Int {
        // After the first call, the cached value is returned. The sum starts from the class hash
        // and adds each field; null fields add 0 and lists add their elements' hashes, so element
        // order does not change the result and Int overflow wraps.
        _hash?.let { return it }
        var result: Int = TemplateEntity::class.hashCode()
        result += start.hashCode()
        result += actions?.sumOf { it.hash() } ?: 0
        result += logId.hashCode()
        result += items?.sumOf { it.hash() } ?: 0
        result += threshold?.hashCode() ?: 0
        result += tag?.hashCode() ?: 0
        _hash = result
        return result
    }

    companion object {
        init {
            Expression.constant(0L)
        }
    }
}
