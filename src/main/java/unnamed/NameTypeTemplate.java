/*
 * Template holding two unresolved fields, name and type, which it can write back out as JSON.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class NameTypeTemplate implements JSONSerializable, JsonTemplate {
    public final Field nameField;
    public final Field typeField;

    public NameTypeTemplate(Field field, Field field2) {
        this.nameField = field;
        this.typeField = field2;
    }

    @Override
    public final JSONObject writeToJSON() {
        // The serializer taken from the built-in component is only null-checked by getClass(); the
        // JSON is assembled directly here with the built-in parsing context.
        NameTypeTemplateSerializer serializer = (NameTypeTemplateSerializer) BuiltInParserKt.getBuiltInParserComponent().G3.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        serializer.getClass();
        JSONObject jSONObject = new JSONObject();
        JsonFieldParser.writeField(builtInParsingContext, jSONObject, "name", this.nameField);
        // type goes through TypeConverters.typeToString to reach its string form, while name is
        // written as stored.
        JsonFieldParser.writeField(builtInParsingContext, jSONObject, "type", this.typeField, TypeConverters.typeToString);
        return jSONObject;
    }
}
