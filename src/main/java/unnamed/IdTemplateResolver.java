/*
 * Turns an IdValueTemplate plus JSON data into an IdValue through the template resolver interface.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldResolver;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdTemplateResolver implements TemplateResolver {

    @Override
    public final Object resolve(ParsingContext context, EntityTemplate template, Object o) throws JSONException {
        IdValueTemplate idTemplate = (IdValueTemplate) template;
        JSONObject data = (JSONObject) o;
        // Resolves the id field as a string expression from the template's id and the data. Wrong
        // argument types fail the casts above with ClassCastException.
        return new IdValue(JsonFieldResolver.resolveExpression(context, idTemplate.id, data, "id", TypeHelpersKt.TYPE_HELPER_STRING));
    }
}
