/*
 * Holds three string-expression fields, key, placeholder and regex, as a JSON template and
 * serializes them: writeToJSON touches builtInParserComponent.u3, takes builtInParsingContext, and
 * writes each field into a new JSONObject through JsonFieldParser.writeExpressionField.
 */
package unnamed

import com.yandex.div.internal.parser.JsonFieldParser
import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext

import org.json.JSONObject

class KeyPlaceholderRegexTemplate(
        val key: Field<Expression<String>>,
        val placeholder: Field<Expression<String>>,
        val regex: Field<Expression<String>>
) : JSONSerializable, JsonTemplate<JSONSerializable> {

    override fun writeToJSON(): JSONObject {
        // initializes the lazily created serializer
        builtInParserComponent.u3.value
        val context = builtInParsingContext
        val json = JSONObject()
        // The JSON keys are fixed string literals matching the property names, so renaming a
        // property does not change the output.
        JsonFieldParser.writeExpressionField(context, json, "key", key)
        JsonFieldParser.writeExpressionField(context, json, "placeholder", placeholder)
        JsonFieldParser.writeExpressionField(context, json, "regex", regex)
        return json
    }

    companion object {
        private val DEFAULT_PLACEHOLDER = Expression.constant("_")
    }
}
