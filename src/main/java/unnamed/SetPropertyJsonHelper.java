/*
 * Reads and writes property variable definitions as JSON. readProperty builds a PropertyVariable
 * from the keys get, name, new_value_variable_name, set and value_type, and writeProperty emits
 * the same keys plus a fixed type entry. The set list is parsed and written with the action parser
 * of the shared template context. deserialize and serialize only cast their arguments and delegate
 * to these two methods.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.TypeHelper;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetPropertyJsonHelper implements Serializer, Deserializer {
    public final DivTemplateContext component;

    public SetPropertyJsonHelper(DivTemplateContext divTemplateContext) {
        this.component = divTemplateContext;
    }

    @Override
    public final Object deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
        return readProperty(parsingContext, (JSONObject) obj);
    }

    public final PropertyVariable readProperty(ParsingContext parsingContext, JSONObject data) throws JSONException {
        Expression getter = JsonExpressionParser.readExpression(parsingContext, data, "get",
                TypeHelpersKt.TYPE_HELPER_STRING);
        // name uses the non-optional read, unlike the next two keys.
        String name = (String) JsonPropertyParser.read(parsingContext, data, "name");
        String newValueVariableName = (String) JsonPropertyParser.readOptional(parsingContext, data, "new_value_variable_name");
        // An absent variable name falls back to new_value. So an input without the key and an
        // input with new_value_variable_name set to new_value produce equal results.
        if (newValueVariableName == null) {
            TypeHelper valueTypeHelper = PropertyJsonParser.VALUE_TYPE_HELPER;
            newValueVariableName = "new_value";
        }
        List setters = JsonPropertyParser.readOptionalList(parsingContext, data, "set", this.component.actionParser);
        Expression valueType = JsonExpressionParser.readExpression(parsingContext, data, "value_type",
                PropertyJsonParser.VALUE_TYPE_HELPER, DivValueConverter.PARSE_VALUE_TYPE);
        return new PropertyVariable(getter, name, newValueVariableName, setters, valueType);
    }

    @Override
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        return writeProperty(parsingContext, (PropertyVariable) obj);
    }

    public final JSONObject writeProperty(ParsingContext parsingContext, PropertyVariable property) {
        JSONObject data = new JSONObject();
        JsonExpressionParser.writeExpression(parsingContext, data, "get", property.getter);
        JsonPropertyParser.write(parsingContext, data, "name", property.name);
        // The name is always written, so a definition read without new_value_variable_name is
        // written back with new_value stated explicitly.
        JsonPropertyParser.write(parsingContext, data, "new_value_variable_name", property.newValueVariableName);
        JsonPropertyParser.writeList(parsingContext, data, "set", property.setters, this.component.actionParser);
        // readProperty never reads this key, so it appears only in written output.
        JsonPropertyParser.write(parsingContext, data, "type", "property");
        JsonExpressionParser.writeExpression(parsingContext, data, "value_type", property.valueType, DivValueConverter.VALUE_TYPE_NAME);
        return data;
    }
}
