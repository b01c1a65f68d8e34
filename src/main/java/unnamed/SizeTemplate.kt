/*
 * Holds four template fields of OverlapTemplate (width, height, margin, padding) and serializes
 * itself to JSON through the D5 serializer of the built-in parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class SizeTemplate(
    val widthField: Field<OverlapTemplate>,
    val heightField: Field<OverlapTemplate>,
    val marginField: Field<OverlapTemplate>,
    val paddingField: Field<OverlapTemplate>,
) : JsonTemplate<SizeTemplate>, JSONSerializable {

    override fun writeToJSON(): JSONObject {
        // The serializer is obtained through its value property on each call and gets this
        // template with the shared built-in parsing context.
        return builtInParserComponent.D5.value.serialize(builtInParsingContext, this)
    }

    companion object {
        /**
         * The constant default mode is PARTIAL.
         */
        private val DEFAULT_MODE_DEFAULT_VALUE: Expression<OverlapMode> = Expression.constant(OverlapMode.PARTIAL)
    }
}
