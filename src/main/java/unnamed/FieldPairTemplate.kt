/*
 * Holds two template fields and serializes itself to JSON. It does this by passing itself to the
 * FieldPairTemplateSerializer from the built-in parser component, together with the built-in
 * parsing context. The companion initializer builds a constant DP expression when the class is
 * first loaded.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.ParsingContext
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class FieldPairTemplate(
    val firstField: Field<*>,
    val secondField: Field<*>
) : JSONSerializable, JsonTemplate<FieldPairTemplate> {
    override fun writeToJSON(): JSONObject {
        // The cast requires x3's value to be a FieldPairTemplateSerializer; otherwise
        // ClassCastException is thrown.
        val value = builtInParserComponent.x3.value as FieldPairTemplateSerializer
        val parsingContext: ParsingContext = builtInParsingContext
        return value.writeTemplate(parsingContext, this)
    }

    companion object {
        init {
            // The created Expression is discarded, so only its construction runs, once per class
            // initialization.
            Expression.constant(DimensionUnit.DP)
        }
    }
}
