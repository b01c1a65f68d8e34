/*
 * Converts IdParamsTemplate to and from a JSONObject with the keys "id" and "params". deserialize
 * reads each key and offers the matching field of a previous template as the fallback; serialize
 * writes both fields back under the same keys.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdParamsTemplateParser implements Serializer, TemplateDeserializer {
    @Override
    public final EntityTemplate deserialize(ParsingContext context, EntityTemplate template, Object data) throws JSONException {
        IdParamsTemplate previous = (IdParamsTemplate) template;
        JSONObject jsonObject = (JSONObject) data;
        // Read before the context is restricted, because the field readers get the restricted
        // context while this original flag is passed to them separately.
        boolean parentOverride = context.getAllowPropertyOverride();
        ParsingContext componentContext = ParsingContextKt.restrictPropertyOverride(context);
        // "id" goes through readField and "params" through readOptionalField; with no previous
        // template, both fallbacks are null.
        return new IdParamsTemplate(
                JsonFieldParser.readField(componentContext, jsonObject, "id", parentOverride, previous != null ? previous.idField : null),
                JsonFieldParser.readOptionalField(componentContext, jsonObject, "params", parentOverride, previous != null ? previous.paramsField : null)
        );
    }

    @Override
    public final Object serialize(ParsingContext context, Object data) {
        IdParamsTemplate value = (IdParamsTemplate) data;
        JSONObject result = new JSONObject();
        JsonFieldParser.writeField(context, result, "id", value.idField);
        JsonFieldParser.writeField(context, result, "params", value.paramsField);
        return result;
    }
}
