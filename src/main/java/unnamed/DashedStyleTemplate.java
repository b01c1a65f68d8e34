/*
 * Serializes a dashed style to JSON: writeToJSON builds a new object whose only property is type
 * set to "dashed", written through the built-in parsing context.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class DashedStyleTemplate implements JSONSerializable, JsonTemplate {
    @Override
    public final JSONObject writeToJSON() {
        BuiltInParserComponent builtInParserComponent = (BuiltInParserComponent) BuiltInParserKt.getBuiltInParserComponent().A7.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        // getClass() throws NullPointerException if the fetched component is null, so the JSON is
        // only written once it resolves.
        builtInParserComponent.getClass();
        JSONObject jSONObject = new JSONObject();
        JsonPropertyParser.write(builtInParsingContext, jSONObject, "type", "dashed");
        return jSONObject;
    }
}
