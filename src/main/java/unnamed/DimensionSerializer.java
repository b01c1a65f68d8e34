/*
 * Converts between a JSONObject and an ExpressionPair of unit and value expressions. serialize
 * writes both under "unit" and "value", turning the unit into text with
 * JsonTemplates.unitToString. deserialize reads them back, parsing the unit with
 * JsonTemplates.unitFromString.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class DimensionSerializer implements Serializer, Deserializer {
    @Override // com.yandex.div.serialization.Serializer
    public Object serialize(ParsingContext parsingContext, Object obj) {
        ExpressionPair expressionPair = (ExpressionPair) obj;
        JSONObject jSONObject = new JSONObject();
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "unit", expressionPair.unit, JsonTemplates.unitToString);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "value", expressionPair.value);
        return jSONObject;
    }

    @Override // com.yandex.div.serialization.Deserializer
    public Object deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
        JSONObject jSONObject = (JSONObject) obj;
        Expression defaultUnit;
        // The unit key may be absent, so defaultUnit is captured inside the call and the same
        // default fills in below when nothing is read.
        Expression expression2 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "unit", ExpressionTypeDefaults.valueTypeHelper, JsonTemplates.unitFromString, defaultUnit = ExpressionTypeDefaults.defaultValue);
        if (expression2 == null) {
            expression2 = defaultUnit;
        }
        // Unlike the unit, the value is read with readExpression rather than the optional variant,
        // and is converted to a double through NUMBER_TO_DOUBLE.
        return new ExpressionPair(expression2, JsonExpressionParser.readExpression(parsingContext, jSONObject, "value", TypeHelpersKt.TYPE_HELPER_DOUBLE, ParsingConvertersKt.NUMBER_TO_DOUBLE));
    }
}
