/*
 * Holds a property entry's unparsed template fields: owner id and property name as optional string
 * expressions, plus an object field and an observer field of any type.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class PropertyTemplate(
    @JvmField val ownerId: Field<Expression<String>?>,
    @JvmField val propertyName: Field<Expression<String>?>,
    @JvmField val propertyObject: Field<*>,
    @JvmField val propertyObserver: Field<*>,
) : JSONSerializable, JsonTemplate<PropertyTemplate> {

    /**
     * Builds the JSON by passing this template and the built-in parsing context to the writer
     * reached through the component's y4 value.
     */
    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.y4.value.b(builtInParsingContext, this)
    }

    companion object {
        init {
            Expression.constant(false)
        }
    }
}
