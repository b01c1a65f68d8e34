/*
 * Converts between a JSONObject and an IdWithParams holding an "id" string and a "params" object.
 * It reads "id" through JsonPropertyParser.read and "params" through readOptional, and writes both
 * keys back with JsonPropertyParser.write.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionJsonConverter implements Serializer, Deserializer {
    @Override
    public final Object deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
        // The input must be a JSONObject; anything else throws ClassCastException before any key
        // is read.
        JSONObject jSONObject = (JSONObject) obj;
        return new IdWithParams((String) JsonPropertyParser.read(parsingContext, jSONObject, "id"), (JSONObject) JsonPropertyParser.readOptional(parsingContext, jSONObject, "params"));
    }

    @Override
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        // Likewise the value must be an IdWithParams, or the cast throws ClassCastException.
        IdWithParams idWithParams = (IdWithParams) obj;
        JSONObject jSONObject = new JSONObject();
        JsonPropertyParser.write(parsingContext, jSONObject, "id", idWithParams.id);
        JsonPropertyParser.write(parsingContext, jSONObject, "params", idWithParams.params);
        return jSONObject;
    }
}
