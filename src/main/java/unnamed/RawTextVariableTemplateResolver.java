/*
 * Resolves a raw text variable template against parsed JSON by reading one string field and
 * wrapping it in a RawTextVariable.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldResolver;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class RawTextVariableTemplateResolver implements TemplateResolver {
    @Override
    public final Object resolve(ParsingContext context, EntityTemplate template, Object data) throws JSONException {
        // The template and the data must be of these exact types, or the casts throw
        // ClassCastException.
        RawTextVariableTemplate rawTemplate = (RawTextVariableTemplate) template;
        JSONObject json = (JSONObject) data;
        // Resolves the raw_text_variable key from the JSON together with the template's parent
        // field, then casts the result to String.
        String rawValue = (String) JsonFieldResolver.resolve(context, rawTemplate.parent, json, "raw_text_variable");
        return new RawTextVariable(rawValue);
    }
}
