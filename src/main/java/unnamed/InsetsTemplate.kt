/*
 * Holds four optional integer expressions for the left, right, top and bottom insets. It
 * serializes itself to a JSONObject through a serializer from the built-in parser component and
 * the built-in parsing context.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class InsetsTemplate(
    @JvmField val left: Field<Expression<Long>>,
    @JvmField val right: Field<Expression<Long>>,
    @JvmField val top: Field<Expression<Long>>,
    @JvmField val bottom: Field<Expression<Long>>,
) : JSONSerializable, JsonTemplate<Any> {

    override fun writeToJSON(): JSONObject {
        // The cast throws ClassCastException if the component supplies an object of another type.
        val serializer = builtInParserComponent.F.value as InsetsTemplateSerializer
        val context = builtInParsingContext
        return serializer.serialize(context, this)
    }

    private companion object {
        // Default values, created when the class is loaded.
        init {
            Expression.constant(0L)
            Expression.constant(0L)
            Expression.constant(0L)
            Expression.constant(0L)
        }
    }
}
