/*
 * Holds two unit-expression fields for a Div JSON template. writeToJSON gets the built-in parser
 * component and passes this pair, with the built-in parsing context, to its template serializer to
 * produce the JSONObject.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext
import org.json.JSONObject

class FieldPair(
    val first: Field<Expression<DimensionUnit>>,
    val second: Field<Expression<DimensionUnit>>
) : JSONSerializable, JsonTemplate<FieldPair> {
    override fun writeToJSON(): JSONObject {
        val component = getBuiltInParserComponent()
        val templateJsonParserComponent = component.d6.value
        return templateJsonParserComponent.serialize(getBuiltInParsingContext(), this)
    }

    companion object {
        /**
         * A constant DP unit expression.
         */
        private val DEFAULT_UNIT = Expression.constant(DimensionUnit.DP)
    }
}
