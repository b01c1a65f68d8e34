/*
 * Holds the template fields of a variable element and writes them back to JSON through the div
 * parser helpers.
 */
package unnamed

import com.yandex.div.internal.parser.writeExpressionField
import com.yandex.div.internal.parser.writeField
import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class VariableTemplate(
    val allowEmpty: Field<Expression<Boolean>>,
    val labelId: Field<Expression<String>>,
    val variable: Field<DivVariable>,
): JSONSerializable, JsonTemplate<Variable> {
    /**
     * Writes the two expression fields with writeExpressionField and the variable with writeField,
     * under the keys allow_empty, label_id and variable, all with the built-in parsing context.
     */
    override fun writeToJSON(): JSONObject = builtInParserComponent.w4.value.let {
        val context = builtInParsingContext
        JSONObject().also { json ->
            writeExpressionField(context, json, "allow_empty", allowEmpty)
            writeExpressionField(context, json, "label_id", labelId)
            writeField(context, json, "variable", variable)
        }
    }
    
    companion object {
        /**
         * Constant expression that always evaluates to false, kept once for the whole class.
         */
        val allowEmptyDefaultValue = Expression.constant(false)
    }
}
