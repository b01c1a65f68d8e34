/*
 * Resolves a FieldTemplate's field against a JSON object under the "value" key as an integer
 * expression. Numbers are converted with NUMBER_TO_INT and checked with
 * ValueValidators.valueValidator, and the outcome is wrapped in IntegerValue.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldResolver;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntValueResolver implements TemplateResolver {
    @Override
    public final Object resolve(ParsingContext parsingContext, EntityTemplate entityTemplate, Object obj) throws JSONException {
        // Both casts throw ClassCastException if the template is not a FieldTemplate or the data
        // is not a JSONObject.
        FieldTemplate fieldTemplate = (FieldTemplate) entityTemplate;
        JSONObject jSONObject = (JSONObject) obj;
        return new IntegerValue(JsonFieldResolver.resolveExpression(parsingContext, fieldTemplate.field, jSONObject, "value", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT, ValueValidators.valueValidator));
    }
}
