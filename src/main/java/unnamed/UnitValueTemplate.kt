/*
 * Template with a unit field and a value field, each a Field wrapping an expression, written to a
 * fresh JSONObject under the keys "unit" and "value". The unit goes through
 * JsonTemplates.UNIT_TO_STRING to become text, while the value is written without a converter.
 */
package unnamed

import com.yandex.div.internal.parser.JsonFieldParser
import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext

import org.json.JSONObject

class UnitValueTemplate(
    val unit: Field<Expression<SizeUnit>>,
    val value: Field<Expression<Double>>
) : JSONSerializable, JsonTemplate<UnitValueTemplate> {

    override fun writeToJSON(): JSONObject {
        // Resolves the lazily created serializer before writing
        getBuiltInParserComponent().N2.value
        val context = getBuiltInParsingContext()
        val json = JSONObject()
        // The converter turns each SizeUnit into its JSON string form before it is stored.
        JsonFieldParser.writeExpressionField(context, json, "unit", unit, JsonTemplates.UNIT_TO_STRING)
        JsonFieldParser.writeExpressionField(context, json, "value", value)
        return json
    }

    companion object {
        /**
         * Constant DP default for unit.
         */
        private val UNIT_DEFAULT_VALUE = Expression.constant(SizeUnit.DP)
    }
}
