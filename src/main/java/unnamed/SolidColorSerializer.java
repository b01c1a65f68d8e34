/*
 * Converts a solid-color template between JSON and FieldTemplate2. parse reads the "color" field,
 * which may be an expression, and toJson writes it back together with type "solid". deserialize
 * and serialize only cast their arguments and call these static methods.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SolidColorSerializer implements Serializer, TemplateDeserializer {
    /**
     * Reads whether property override is allowed from the incoming context before narrowing that
     * context. The parent's field, or null when there is no parent, is passed in alongside the
     * JSON value. Color strings are converted to int colors.
     */
    public static FieldTemplate2 parse(ParsingContext context, FieldTemplate2 parent, JSONObject json) throws JSONException {
        boolean allowPropertyOverride = context.getAllowPropertyOverride();
        ParsingContext restrictPropertyOverride = ParsingContextKt.restrictPropertyOverride(context);
        return new FieldTemplate2(JsonFieldParser.readFieldWithExpression(restrictPropertyOverride, json, "color", TypeHelpersKt.TYPE_HELPER_COLOR, allowPropertyOverride, parent != null ? parent.field : null, ParsingConvertersKt.STRING_TO_COLOR_INT));
    }

    public static JSONObject toJson(ParsingContext context, FieldTemplate2 value) {
        JSONObject json = new JSONObject();
        // Writes the color back as a string, the reverse of the conversion used in parse.
        JsonFieldParser.writeExpressionField(context, json, "color", value.field, ParsingConvertersKt.COLOR_INT_TO_STRING);
        // Also writes "type": "solid" to mark this variant in the JSON.
        JsonPropertyParser.write(context, json, "type", "solid");
        return json;
    }

    @Override
    public final EntityTemplate deserialize(ParsingContext parsingContext, EntityTemplate entityTemplate, Object json) throws JSONException {
        return parse(parsingContext, (FieldTemplate2) entityTemplate, (JSONObject) json);
    }

    @Override
    public final Object serialize(ParsingContext parsingContext, Object value) {
        return toJson(parsingContext, (FieldTemplate2) value);
    }
}
