/*
 * A template holding one Field, serialized through the built-in parser component's solid-color
 * parser.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class FieldTemplate2 implements JSONSerializable, JsonTemplate {
    public final Field field;

    public FieldTemplate2(Field field) {
        this.field = field;
    }

    @Override
    public final JSONObject writeToJSON() {
        SolidColorJsonParser json = (SolidColorJsonParser) BuiltInParserKt.getBuiltInParserComponent().o7.getValue();
        // Serialization always uses the built-in parsing context, so the output does not depend on
        // any caller context.
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        return SolidColorJsonParser.toJson(builtInParsingContext, this);
    }
}
