/*
 * Template that holds three untyped fields, startOffset, endOffset and length, and writes itself
 * to JSON by passing itself with the built-in parsing context to a ScaleTemplateSerializer taken
 * from the built-in parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class ScaleTemplate(startOffset: Field<*>, endOffset: Field<*>, length: Field<*>) :
    JSONSerializable,
    JsonTemplate<ScaleTemplate> {
    val startOffset: Field<*> = startOffset
    val endOffset: Field<*> = endOffset
    val length: Field<*> = length

    companion object {
        init {
            Expression.constant(50.0)
            Expression.constant(50.0)
        }
    }

    override fun writeToJSON(): JSONObject {
        // The lazy value is cast to ScaleTemplateSerializer, so a value of any other type throws
        // ClassCastException when writeToJSON is called.
        val serializer = builtInParserComponent.Z8.value as ScaleTemplateSerializer
        return serializer.serialize(builtInParsingContext, this)
    }
}
