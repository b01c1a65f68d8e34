/*
 * Holds the raw JSON fields of an OnCondition trigger: its actions, the boolean condition
 * expression and the id expression. It serialises through the OnConditionTemplateParser from the
 * shared parser component. The companion keeps ON_CONDITION as a constant expression.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class OnConditionTemplate(
    val action: Field<List<ActionTemplate>>,
    val condition: Field<Expression<Boolean>>,
    val id: Field<Expression<String>>
) : JSONSerializable, JsonTemplate<OnCondition> {
    companion object {
        private val TYPE = Expression.constant(TriggerMode.ON_CONDITION)
    }
    override fun writeToJSON(): JSONObject {
        return (builtInParserComponent.c9.value as OnConditionTemplateParser).serialize(builtInParsingContext, this)
    }
}
