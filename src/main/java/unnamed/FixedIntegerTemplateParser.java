/*
 * Reads and writes the "fixed" integer template form, where a single "value" field holds an int or
 * an expression, for both the template deserializer and the serializer interfaces.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.internal.template.Field;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class FixedIntegerTemplateParser implements Serializer, TemplateDeserializer {

    public static sk0 readFixed(ParsingContext context, sk0 parent, JSONObject data) throws JSONException {
        // The override flag is read from the caller's context before restrictPropertyOverride
        // builds the stricter one, so readFieldWithExpression gets the caller's flag rather than
        // the restricted context's.
        boolean allowPropertyOverride = context.getAllowPropertyOverride();
        ParsingContext parsingContext = ParsingContextKt.restrictPropertyOverride(context);
        // When a parent template is given, its a field is passed along for "value"; with no
        // parent, null is passed. Numbers are converted with NUMBER_TO_INT.
        Field readFieldWithExpression = JsonFieldParser.readFieldWithExpression(parsingContext, data, "value", TypeHelpersKt.TYPE_HELPER_INT, allowPropertyOverride, parent != null ? parent.a : null, ParsingConvertersKt.NUMBER_TO_INT, rv.c);
        return new sk0(readFieldWithExpression);
    }

    public static JSONObject writeFixed(ParsingContext context, sk0 value) {
        JSONObject m = l7.x(context, "type", "fixed");
        JsonFieldParser.writeExpressionField(context, m, "value", value.a);
        return m;
    }

    @Override // com.yandex.div.serialization.TemplateDeserializer
    public final EntityTemplate deserialize(ParsingContext parsingContext, EntityTemplate entityTemplate, Object obj) throws JSONException {
        // Both interface methods cast their arguments to sk0 and JSONObject, so any other type
        // throws ClassCastException.
        return readFixed(parsingContext, (sk0) entityTemplate, (JSONObject) obj);
    }

    @Override // com.yandex.div.serialization.Serializer
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        return writeFixed(parsingContext, (sk0) obj);
    }
}
