/*
 * Converts a StringVariable to and from JSON. The interface methods cast their input and delegate
 * to the static parse and serialize.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringVariableSerializer implements Serializer, Deserializer {
    public static StringVariable parse(ParsingContext context, JSONObject jSONObject) throws JSONException {
        // name is read as a plain property, so unlike value it cannot hold an expression.
        String str = (String) JsonPropertyParser.read(context, jSONObject, "name");
        Expression expression = JsonExpressionParser.readExpression(context, jSONObject, "value", TypeHelpersKt.TYPE_HELPER_STRING);
        // The constructor takes value before name, the reverse of the read order.
        return new StringVariable(expression, str);
    }

    public static JSONObject serialize(ParsingContext context, StringVariable stringVariable) {
        JSONObject jSONObject = new JSONObject();
        JsonPropertyParser.write(context, jSONObject, "name", stringVariable.name);
        // Writes the fixed type tag string, which parse does not read back.
        JsonPropertyParser.write(context, jSONObject, "type", "string");
        JsonExpressionParser.writeExpression(context, jSONObject, "value", stringVariable.value);
        return jSONObject;
    }

    @Override
    public final Object deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
        // Fails with ClassCastException when given anything other than a JSONObject.
        return parse(parsingContext, (JSONObject) obj);
    }

    @Override
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        return serialize(parsingContext, (StringVariable) obj);
    }
}
