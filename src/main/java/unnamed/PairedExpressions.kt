/*
 * Holds two expressions around a nested hashable value, serializes through the built-in parser
 * component and caches its hash.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class PairedExpressions(
    @JvmField val first : Expression<out Any>,
    @JvmField val nested : HashableValue,
    @JvmField val second : Expression<out Any>,
    ) : JSONSerializable, Hashable {

    private var hashCode: Int? = null

    override fun writeToJSON(): JSONObject =
        builtInParserComponent.A0.value.serialize(builtInParsingContext, this)

    /**
     * Adds the class hash, both expression hash codes and nested.hash(), then stores the sum.
     * Because addition ignores order, swapping first and second yields the same hash.
     */
    override fun hash(): Int {
        hashCode?.let { return it }
        var result = PairedExpressions::class.hashCode()
        result += first.hashCode()
        result += nested.hash()
        result += second.hashCode()
        hashCode = result
        return result
    }

    companion object {
        private val DEFAULT_FLAG = Expression.constant(true)
    }

}
