/*
 * Resolves an ExpressionTemplate against a JSON object into an ExpressionValue by reading its
 * "value" field as a dictionary-typed expression, passing the template's parent to the field
 * resolver.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldResolver;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExpressionTemplateResolver implements TemplateResolver {
    @Override
    public final Object resolve(ParsingContext parsingContext, EntityTemplate entityTemplate, Object obj) throws JSONException {
        // Both casts throw ClassCastException if the template or object is of another type.
        ExpressionTemplate expressionTemplate = (ExpressionTemplate) entityTemplate;
        JSONObject json = (JSONObject) obj;
        return new ExpressionValue(JsonFieldResolver.resolveExpression(parsingContext, expressionTemplate.parent, json, "value", TypeHelpersKt.TYPE_HELPER_DICT));
    }
}
