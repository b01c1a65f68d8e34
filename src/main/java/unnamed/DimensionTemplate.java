/*
 * Holds the template fields for a unit and a value, and serializes itself through the shared
 * built-in parser component. writeToJSON fetches a TemplateSerializer3 from that component and
 * passes it the built-in parsing context together with this template.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class DimensionTemplate implements JSONSerializable, JsonTemplate {
    public final Field unitField;
    public final Field valueField;

    public DimensionTemplate(Field unitField, Field valueField) {
        this.unitField = unitField;
        this.valueField = valueField;
    }

    @Override // com.yandex.div.json.JSONSerializable
    public JSONObject writeToJSON() {
        TemplateSerializer3 templateSerializer3 = (TemplateSerializer3) BuiltInParserKt.getBuiltInParserComponent().z2.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        // Throws NullPointerException here, before writing, if the lookup gave null.
        templateSerializer3.getClass();
        return TemplateSerializer3.writeTemplate(builtInParsingContext, this);
    }
}
