/*
 * Holds three expressions and a text value, caches a hash summed from the class and all four
 * fields, and serializes through a serializer fetched from the shared parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

internal class ValueTemplate(
    val primary: Expression<*>,
    val secondary: Expression<*>,
    val tertiary: Expression<*>,
    val text: String
) : JSONSerializable, Hashable {


    private var cachedHash: Int? = null

    override fun hash(): Int {
        cachedHash?.let { return it }
        // Addition makes the sum order-blind, so templates whose primary and secondary values are
        // swapped hash the same; equal hashes do not prove equal templates.
        val hash = this::class.hashCode() +
                primary.hashCode() +
                secondary.hashCode() +
                tertiary.hashCode() +
                text.hashCode()
        cachedHash = hash
        return hash
    }

    override fun writeToJSON(): JSONObject {
        return (builtInParserComponent.A4.value as ValueTemplateJsonSerializer).serialize(
            builtInParsingContext,
            this
        )
    }


    companion object {
        internal val DEFAULT_VISIBILITY = Expression.constant(false)
    }
}
