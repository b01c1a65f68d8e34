/*
 * Converts an ArrayRemoveValueAction to and from JSON. The static parse and serialize do the work,
 * and the interface methods cast their input and delegate to them.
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

public final class ArrayRemoveValueSerializer implements Serializer, Deserializer {
    public static ArrayRemoveValueAction parse(ParsingContext context, JSONObject jSONObject) throws JSONException {
        // Reads index as an integer expression, converting numbers to int, and variable_name as a
        // string expression.
        return new ArrayRemoveValueAction(JsonExpressionParser.readExpression(context, jSONObject, "index", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT), JsonExpressionParser.readExpression(context, jSONObject, "variable_name", TypeHelpersKt.TYPE_HELPER_STRING));
    }

    public static JSONObject serialize(ParsingContext context, ArrayRemoveValueAction action) {
        JSONObject jSONObject = new JSONObject();
        JsonExpressionParser.writeExpression(context, jSONObject, "index", action.index);
        // Writes the fixed type tag array_remove_value, which parse itself never reads.
        JsonPropertyParser.write(context, jSONObject, "type", "array_remove_value");
        JsonExpressionParser.writeExpression(context, jSONObject, "variable_name", action.variableName);
        return jSONObject;
    }

    @Override
    public final Object deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
        // Casts the input to JSONObject; any other type throws ClassCastException.
        return parse(parsingContext, (JSONObject) obj);
    }

    @Override
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        // Casts to ArrayRemoveValueAction, throwing ClassCastException otherwise.
        return serialize(parsingContext, (ArrayRemoveValueAction) obj);
    }
}
