/*
 * Holds four template fields, each wrapping a boolean expression, and serializes itself to JSON
 * through the B4 serializer of the built-in parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class FieldSetTemplate(
    val firstField: Field<Expression<Boolean>>,
    val secondField: Field<Expression<Boolean>>,
    val thirdField: Field<Expression<Boolean>>,
    val fourthField: Field<Expression<Boolean>>,
) : JsonTemplate<FieldSetTemplate>, JSONSerializable {

    override fun writeToJSON(): JSONObject {
        // The serializer is fetched through its value property on each call and given this
        // template along with the shared built-in parsing context.
        return builtInParserComponent.B4.value.serialize(builtInParsingContext, this)
    }

    companion object {
        /**
         * Only the first field has a constant default, which is false.
         */
        private val FIRST_DEFAULT_VALUE: Expression<Boolean> = Expression.constant(false)
    }
}
