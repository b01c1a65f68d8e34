/*
 * Carries eleven nullable template fields for one configuration object and serializes them by
 * handing the whole template to a ConfigTemplateSerializer taken from the built-in parser
 * component, together with the built-in parsing context.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class ConfigTemplate(
    val titleField: Field<*>?,
    val subtitleField: Field<*>?,
    val iconField: Field<*>?,
    val colorField: Field<*>?,
    val sizeField: Field<*>?,
    val marginField: Field<*>?,
    val paddingField: Field<*>?,
    val borderField: Field<*>?,
    val shadowField: Field<*>?,
    val alignmentField: Field<*>?,
    val visibilityField: Field<*>?
) : JsonTemplate<Any>,
    JSONSerializable {

    companion object {
        init {
            Expression.constant(true)
            Expression.constant(1L)
            Expression.constant(800L)
            Expression.constant(50L)
        }
    }

    /**
     * The held value is cast to ConfigTemplateSerializer, so a serializer of any other type fails
     * with ClassCastException before anything is written.
     */
    override fun writeToJSON(): JSONObject {
        return (builtInParserComponent.u9.value as ConfigTemplateSerializer)
            .serialize(builtInParsingContext, this)
    }
}
