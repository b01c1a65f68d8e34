/*
 * Converts an array-set-value action between JSON and ArraySetValue objects. Reading takes an
 * integer index expression, a typed value and a string variable_name expression. Writing emits the
 * same three keys plus a fixed type tag of array_set_value. The generic deserialize and serialize
 * entry points cast their argument and delegate to these two methods.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArraySetValueJsonParser implements Serializer, Deserializer {
    public final DivTemplateContext components;

    public ArraySetValueJsonParser(DivTemplateContext context) {
        this.components = context;
    }

    public ArraySetValue parseArraySetValue(ParsingContext context, JSONObject json) throws JSONException {
        // NUMBER_TO_INT turns the JSON number into an int before the int type helper validates it.
        Expression index = JsonExpressionParser.readExpression(context, json, "index", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT);
        // The nested value is handed to the typed-value parser held by the components context, so
        // every value variant is handled there.
        TypedValue value = (TypedValue) JsonPropertyParser.read(context, json, "value", this.components.typedValueParser);
        Expression variableName = JsonExpressionParser.readExpression(context, json, "variable_name", TypeHelpersKt.TYPE_HELPER_STRING);
        // The constructor takes value first, then index, then name, which differs from the order
        // in which they are read.
        return new ArraySetValue(value, index, variableName);
    }

    public JSONObject writeArraySetValue(ParsingContext context, ArraySetValue value) {
        JSONObject object = new JSONObject();
        JsonExpressionParser.writeExpression(context, object, "index", value.index);
        // The type discriminator is written here, but parseArraySetValue never reads it back.
        JsonPropertyParser.write(context, object, "type", "array_set_value");
        JsonPropertyParser.write(context, object, "value", value.value, this.components.typedValueParser);
        JsonExpressionParser.writeExpression(context, object, "variable_name", value.variableName);
        return object;
    }

    @Override
    public Object deserialize(ParsingContext context, Object data) throws JSONException {
        // The data is cast to JSONObject, so a non-object payload fails with ClassCastException.
        return parseArraySetValue(context, (JSONObject) data);
    }

    @Override
    public Object serialize(ParsingContext context, Object value) {
        return writeArraySetValue(context, (ArraySetValue) value);
    }
}
