/*
 * Holds the unit and value fields of a dimension template and writes them to JSON with the
 * serializer from the built-in parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext

import org.json.JSONObject

class DpValueTemplate(
    val unit : Field<*>,

    val value : Field<*>
):JSONSerializable, JsonTemplate<DpValueTemplate>{

    override fun writeToJSON(): JSONObject {
        // Fetches the serializer from slot O5 and casts it. The cast throws if that slot holds
        // another type.
        val dpValueTemplateSerializer = builtInParserComponent.O5.value as DpValueTemplateSerializer
        return dpValueTemplateSerializer.write(builtInParsingContext, this)
    }

    companion object {
        // Builds the default unit expression
        init {
            Expression.constant(DimensionUnit.DP)
        }
    }
}
