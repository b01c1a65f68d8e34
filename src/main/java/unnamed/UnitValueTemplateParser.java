/*
 * Converts UnitValueTemplate to and from a JSONObject with an optional "unit" expression and a
 * required "value" expression. deserialize offers the previous template's fields as fallbacks.
 * serialize writes both fields back, turning the unit into a string with the counterpart of the
 * unitFromString conversion used when reading.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnitValueTemplateParser
implements Serializer,
TemplateDeserializer {
    @Override
    public final EntityTemplate deserialize(ParsingContext parsingContext, EntityTemplate template, Object data) throws JSONException {
        UnitValueTemplate unitValueTemplate = (UnitValueTemplate) template;
        JSONObject json = (JSONObject) data;
        // Captured from the caller's context before the variable is replaced by the restricted
        // one, so the field readers get the caller's flag together with the restricted context.
        boolean allowOverride = parsingContext.getAllowPropertyOverride();
        parsingContext = ParsingContextKt.restrictPropertyOverride(parsingContext);
        // "unit" text is checked by UnitTypes.valueTypeHelper and converted by unitFromString.
        // "value" must pass the double type helper, and numbers are converted with
        // NUMBER_TO_DOUBLE. A null template gives null fallbacks.
        return new UnitValueTemplate(JsonFieldParser.readOptionalFieldWithExpression(parsingContext, json, "unit", UnitTypes.valueTypeHelper, allowOverride, unitValueTemplate != null ? unitValueTemplate.getUnit() : null, JsonTemplates.unitFromString), JsonFieldParser.readFieldWithExpression(parsingContext, json, "value", TypeHelpersKt.TYPE_HELPER_DOUBLE, allowOverride, unitValueTemplate != null ? unitValueTemplate.getValue() : null, ParsingConvertersKt.NUMBER_TO_DOUBLE));
    }

    @Override
    public final Object serialize(ParsingContext parsingContext, Object value) {
        UnitValueTemplate unitValueTemplate = (UnitValueTemplate) value;
        JSONObject json = new JSONObject();
        JsonFieldParser.writeExpressionField(parsingContext, json, "unit", unitValueTemplate.getUnit(), JsonTemplates.unitToString);
        // Unlike the unit, the value is written with no converter.
        JsonFieldParser.writeExpressionField(parsingContext, json, "value", unitValueTemplate.getValue());
        return json;
    }
}
