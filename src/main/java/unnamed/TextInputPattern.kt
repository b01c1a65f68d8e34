/*
 * Represents a text-input pattern made of key, placeholder and optional regex expressions, with a
 * hash that is computed once and then cached, and JSON output that writes each expression under
 * its own name.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.internal.parser.JsonExpressionParser
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class TextInputPattern(
    @JvmField val key: Expression<String>,
    @JvmField val placeholder: Expression<String>,
    @JvmField val regex: Expression<String>?   // необязательное регулярное выражение
) : JSONSerializable, Hashable {

    /**
     * Filled by the first call to hash and returned from then on; because it is public and
     * mutable, any value stored here is returned as the hash.
     */
    @JvmField
    var cachedHash: Int? = null

    companion object {
        init {
            Expression.constant("_")
        }
    }

    override fun hash(): Int {
        cachedHash?.let { return it }

        val classHash = TextInputPattern::class.hashCode()

        // The result is the class hash plus each field's hash, with 0 for a null regex; Int
        // addition wraps on overflow.
        var result = classHash
        result += key.hashCode()
        result += placeholder.hashCode()
        result += regex?.hashCode() ?: 0

        cachedHash = result
        return result
    }

    override fun writeToJSON(): JSONObject {
        // сериализатор только инициализируется, поля пишутся вручную
        builtInParserComponent.t3.value as TextInputPatternSerializer
        val context = builtInParsingContext
        val json = JSONObject()
        JsonExpressionParser.writeExpression(context, json, "key", key)
        JsonExpressionParser.writeExpression(context, json, "placeholder", placeholder)
        JsonExpressionParser.writeExpression(context, json, "regex", this.regex)
        return json
    }

}
