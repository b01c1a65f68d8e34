/*
 * Reads and writes dict-valued templates as JSON, made of a name field and a value that may be an
 * expression, plus a fixed type tag of "dict" on output. The interface methods only cast their
 * arguments and delegate to the two static methods.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class DictSerializer implements Serializer, TemplateDeserializer {
    public static DictTemplate deserializeDict(ParsingContext context, DictTemplate dictTemplate, JSONObject data) throws JSONException {
        // The override flag is taken from the caller's context before that context is restricted,
        // so this level honours it while the field reads go through the restricted context.
        boolean allowPropertyOverride = context.getAllowPropertyOverride();
        ParsingContext restrictPropertyOverride = ParsingContextKt.restrictPropertyOverride(context);
        // When a parent template is given, its name and value serve as fallbacks for fields
        // missing from data; with a null template there is no fallback.
        return new DictTemplate(JsonFieldParser.readField(restrictPropertyOverride, data, "name", allowPropertyOverride, dictTemplate != null ? dictTemplate.name : null), JsonFieldParser.readFieldWithExpression(restrictPropertyOverride, data, "value", TypeHelpersKt.TYPE_HELPER_DICT, allowPropertyOverride, dictTemplate != null ? dictTemplate.value : null));
    }

    public static JSONObject serializeDict(ParsingContext context, DictTemplate value) {
        JSONObject json = new JSONObject();
        JsonFieldParser.writeField(context, json, "name", value.name);
        // The type tag is written here but never read back by deserializeDict, which reads only
        // name and value.
        JsonPropertyParser.write(context, json, "type", "dict");
        JsonFieldParser.writeExpressionField(context, json, "value", value.value);
        return json;
    }

    @Override // com.yandex.div.serialization.TemplateDeserializer
    public final EntityTemplate deserialize(ParsingContext context, EntityTemplate template, Object data) throws JSONException {
        return deserializeDict(context, (DictTemplate) template, (JSONObject) data);
    }

    @Override // com.yandex.div.serialization.Serializer
    public final Object serialize(ParsingContext context, Object value) {
        return serializeDict(context, (DictTemplate) value);
    }
}
