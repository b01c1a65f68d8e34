/*
 * Turns a ConditionTemplate and its JSON data into a ConditionValue. It resolves the "condition"
 * key as a boolean expression, using the template's condition field as the fallback and the
 * any-to-boolean converter for values.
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

public final class ConditionTemplateResolver implements TemplateResolver {
    @Override
    public final Object resolve(ParsingContext ctx, EntityTemplate temp, Object data) throws JSONException {
        ConditionTemplate template = (ConditionTemplate) temp;
        // The data must be a JSONObject; any other type throws ClassCastException here.
        JSONObject jsonData = (JSONObject) data;
        return new ConditionValue(JsonFieldResolver.resolveExpression(ctx, template.condition, jsonData, "condition",
                TypeHelpersKt.TYPE_HELPER_BOOLEAN, ParsingConvertersKt.ANY_TO_BOOLEAN));
    }
}
