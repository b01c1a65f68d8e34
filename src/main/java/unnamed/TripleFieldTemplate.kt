/*
 * A JSON template holding three fields. writeToJSON hands the template to the
 * TripleFieldTemplateParser obtained from the built-in parser component and returns the object it
 * serializes.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext
import org.json.JSONObject

class TripleFieldTemplate(
    val primaryField: Field<*>,
    val secondaryField: Field<*>,
    val tertiaryField: Field<*>
) : JSONSerializable, JsonTemplate<TripleFieldTemplate> {
    override fun writeToJSON(): JSONObject {
        // The cast throws ClassCastException unless this value is a TripleFieldTemplateParser.
        val componentMap = getBuiltInParserComponent().Y1.value as TripleFieldTemplateParser
        return componentMap.serialize(getBuiltInParsingContext(), this)
    }

    companion object {
        init {
            val unit = DpSizeValue.DEFAULT_UNIT
            Expression.constant(10L)
        }
    }
}
