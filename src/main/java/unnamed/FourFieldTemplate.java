/*
 * Template with four Field values that serialises itself by handing the whole object, together
 * with the shared built-in parsing context, to FourFieldSerializer.toJson.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class FourFieldTemplate implements JSONSerializable, JsonTemplate {
    public final Field labelField;
    public final Field valueField;
    public final Field hintField;
    public final Field iconField;

    public FourFieldTemplate(Field labelField, Field valueField, Field hintField, Field iconField) {
        this.labelField = labelField;
        this.valueField = valueField;
        this.hintField = hintField;
        this.iconField = iconField;
    }

    @Override
    public final JSONObject writeToJSON() {
        // The serializer is fetched from the built-in parser component's lazy slot and
        // null-checked. toJson itself is static and doesn't use the instance.
        FourFieldSerializer serializer = (FourFieldSerializer) BuiltInParserKt.getBuiltInParserComponent()
                .t2.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        serializer.getClass();
        return FourFieldSerializer.toJson(builtInParsingContext, this);
    }
}
