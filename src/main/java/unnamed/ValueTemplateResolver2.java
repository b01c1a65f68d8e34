/*
 * Resolves a NamedColorTemplate against JSON data into a NamedColor, reading name as a plain value
 * and value as a colour expression.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldResolver;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValueTemplateResolver2 implements TemplateResolver {
    @Override
    public final Object resolve(ParsingContext parsingContext, EntityTemplate entityTemplate, Object obj) throws JSONException {
        NamedColorTemplate template = (NamedColorTemplate) entityTemplate;
        JSONObject jSONObject = (JSONObject) obj;
        String str = (String) JsonFieldResolver.resolve(parsingContext, template.nameField, jSONObject, "name");
        // The colour is parsed from its string form; NamedColor takes the expression first and the
        // name second, the reverse of the reading order.
        Expression expression = JsonFieldResolver.resolveExpression(parsingContext, template.valueField, jSONObject, "value", TypeHelpersKt.TYPE_HELPER_COLOR, ParsingConvertersKt.STRING_TO_COLOR_INT);
        return new NamedColor(expression, str);
    }
}
