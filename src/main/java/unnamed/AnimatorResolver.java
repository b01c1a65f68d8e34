/*
 * Turns a parsed animator template into AnimatorData by resolving the template's animator_id field
 * against the JSON data.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldResolver;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnimatorResolver implements TemplateResolver {
    @Override // com.yandex.div.serialization.TemplateResolver
    public final Object resolve(ParsingContext context, EntityTemplate template, Object data) throws JSONException {
        // Both casts are unchecked, so a template that is not an AnimatorTemplate or data that is
        // not a JSONObject throws ClassCastException.
        return new AnimatorData((String) JsonFieldResolver.resolve(context, ((AnimatorTemplate) template).animatorId, (JSONObject) data, "animator_id"));
    }
}
