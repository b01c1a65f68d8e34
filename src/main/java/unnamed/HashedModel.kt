/*
 * Pairs a target model with two boolean expressions, serializes itself through the g2 serializer,
 * and computes its hash once, then serves it from a cache.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class HashedModel(
    val target: TargetModel,
    val visibility: Expression<Boolean>?,
    val alpha: Expression<Boolean>,
) : JSONSerializable, Hashable {

    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.g2.value.serialize(builtInParsingContext, this)
    }

    override fun hash(): Int {
        // A non-null cache means the hash was already computed; all properties are vals, so the
        // stored value is reused.
        var result = hashCache
        if (result != null) {
            return result
        }
        // Ints are summed and wrap on overflow; a null visibility contributes 0 through Kotlin's
        // nullable hashCode.
        result = HashedModel::class.hashCode() + target.hash() + visibility.hashCode() + alpha.hashCode()
        hashCache = result
        return result
    }

    /**
     * Unsynchronized, so concurrent first calls may each compute and store the same value.
     */
    private var hashCache: Int? = null

    companion object {
        private val ALPHA_DEFAULT_VALUE: Expression<Boolean> = Expression.constant(true)
    }
}
