/*
 * Turns a ColorTemplate and its JSON data into a ColorValue. It resolves the "value" key as an
 * expression, using the template's value as the fallback, with the color type helper and the
 * string-to-color-int converter.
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

public final class ColorTemplateResolver implements TemplateResolver {

    @Override
    public final Object resolve(ParsingContext context, EntityTemplate template, Object data) throws JSONException {
        ColorTemplate colorTemplate = (ColorTemplate) template;
        // The data must be a JSONObject; any other type throws ClassCastException here.
        JSONObject json = (JSONObject) data;
        return new ColorValue(JsonFieldResolver.resolveExpression(context, colorTemplate.value, json, "value",
                TypeHelpersKt.TYPE_HELPER_COLOR, ParsingConvertersKt.STRING_TO_COLOR_INT));
    }
}
