/*
 * Template holding an action timing plus untyped duration and offset fields, serialized to JSON by
 * the shared parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class PostTemplate(
    val action: Field<Expression<ActionTiming>?>,
    val duration: Field<*>,
    val offset: Field<*>
) : JSONSerializable, JsonTemplate<PostTemplate> {

    /**
     * Constant action timing of POST, kept as the default value.
     */
    companion object {
        private val DEFAULT_ACTION: Expression<ActionTiming> = Expression.constant(ActionTiming.POST)
    }

    /**
     * Serialization goes through the shared parser component and the built-in parsing context,
     * which define the JSON layout.
     */
    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.T0
            .value
            .serialize(builtInParsingContext, this)
    }

}
