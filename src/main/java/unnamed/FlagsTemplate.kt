/*
 * Holds five boolean flags (enabled, hidden, locked, selected, visible) as template fields
 * wrapping expressions, and turns itself into JSON through the q2 serializer of the built-in
 * parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class FlagsTemplate(
    val enabledField: Field<Expression<Boolean>>,
    val hiddenField: Field<Expression<Boolean>>,
    val lockedField: Field<Expression<Boolean>>,
    val selectedField: Field<Expression<Boolean>>,
    val visibleField: Field<Expression<Boolean>>,
) : JsonTemplate<FlagsTemplate>, JSONSerializable {

    override fun writeToJSON(): JSONObject {
        // Each call reads the serializer through its value property and passes it this template
        // with the shared built-in parsing context.
        return builtInParserComponent.q2.value.serialize(builtInParsingContext, this)
    }

    companion object {
        /**
         * Only three of the five flags have constant defaults: enabled and locked default to false
         * and visible to true, while hidden and selected have none here.
         */
        private val ENABLED_DEFAULT_VALUE: Expression<Boolean> = Expression.constant(false)
        private val LOCKED_DEFAULT_VALUE: Expression<Boolean> = Expression.constant(false)
        private val VISIBLE_DEFAULT_VALUE: Expression<Boolean> = Expression.constant(true)
    }
}
