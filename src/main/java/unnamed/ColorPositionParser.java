/*
 * Converts between JSON objects and ColorPointTemplate values that hold a color and a position.
 * deserialize reads both fields, optionally layered over a parent template, and serialize writes
 * them back under the same two keys.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColorPositionParser implements Serializer, TemplateDeserializer {
    @Override // com.yandex.div.serialization.TemplateDeserializer
    public final EntityTemplate deserialize(ParsingContext parsingContext, EntityTemplate entityTemplate, Object obj)
            throws JSONException {
        ColorPointTemplate template = (ColorPointTemplate) entityTemplate;
        JSONObject data = (JSONObject) obj;
        // The override flag is taken from the caller's context before that context is replaced by
        // the restricted one used for the field reads. It is then passed to each read explicitly.
        boolean allowPropertyOverride = parsingContext.getAllowPropertyOverride();
        ParsingContext restrictPropertyOverride = ParsingContextKt.restrictPropertyOverride(parsingContext);
        // With a parent template, its color and position are the fallback for each field; with no
        // parent both fallbacks are null. Position values also pass through POSITION_VALIDATOR,
        // and color strings go through STRING_TO_COLOR_INT.
        return new ColorPointTemplate(JsonFieldParser.readFieldWithExpression(restrictPropertyOverride, data, "color",
                TypeHelpersKt.TYPE_HELPER_COLOR, allowPropertyOverride, template != null ? template.color : null,
                ParsingConvertersKt.STRING_TO_COLOR_INT),
                JsonFieldParser.readFieldWithExpression(restrictPropertyOverride, data, "position",
                TypeHelpersKt.TYPE_HELPER_DOUBLE, allowPropertyOverride, template != null ? template.position : null,
                ParsingConvertersKt.NUMBER_TO_DOUBLE, Validators.POSITION_VALIDATOR));
    }

    @Override // com.yandex.div.serialization.Serializer
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        ColorPointTemplate template = (ColorPointTemplate) obj;
        JSONObject data = new JSONObject();
        JsonFieldParser.writeExpressionField(parsingContext, data, "color", template.color, ParsingConvertersKt.COLOR_INT_TO_STRING);
        JsonFieldParser.writeExpressionField(parsingContext, data, "position", template.position);
        return data;
    }
}
