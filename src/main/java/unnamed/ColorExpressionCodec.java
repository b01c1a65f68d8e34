/*
 * Converts a ColorExpression to and from JSON. deserialize reads the "color" property as an
 * expression, turned into a color int by the string-to-color converter. serialize writes it back
 * through the inverse converter and adds "type": "solid".
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColorExpressionCodec implements Serializer, Deserializer {
    @Override
    public final Object deserialize(ParsingContext context, Object data) throws JSONException {
        // The data must be a JSONObject, or the cast throws ClassCastException.
        return fromJson(context, (JSONObject) data);
    }

    @Override
    public final Object serialize(ParsingContext context, Object value) {
        return toJson(context, (ColorExpression) value);
    }

    public static ColorExpression fromJson(ParsingContext context, JSONObject json) throws JSONException {
        return new ColorExpression(JsonExpressionParser.readExpression(
                context,
                json,
                "color",
                TypeHelpersKt.TYPE_HELPER_COLOR,
                ParsingConvertersKt.STRING_TO_COLOR_INT
        ));
    }

    public static JSONObject toJson(ParsingContext context, ColorExpression value) {
        JSONObject result = new JSONObject();
        JsonExpressionParser.writeExpression(context, result, "color", value.color, ParsingConvertersKt.COLOR_INT_TO_STRING);
        // fromJson never reads "type", so this tag is written on output but ignored on input.
        JsonPropertyParser.write(context, result, "type", "solid");
        return result;
    }
}
