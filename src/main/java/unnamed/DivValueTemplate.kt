/*
 * Wraps one Long expression field as a JSON template; writeToJSON passes it with the built-in
 * parsing context to the write call on K2's value, and the private default is the constant 15.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class DivValueTemplate(
    val value: Field<Expression<Long>>
) : JSONSerializable, JsonTemplate<Any> {

    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.K2.value.write(builtInParsingContext, this)
    }

    companion object {
        private val VALUE_DEFAULT_VALUE = Expression.constant(15L)
    }
}
