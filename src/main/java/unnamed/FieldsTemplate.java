/*
 * Template holding five parsed Field values, with JSON output handed to the built-in parser's
 * serializer component.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class FieldsTemplate implements JSONSerializable, JsonTemplate {
    public final Field field1;
    public final Field field2;
    public final Field field3;
    public final Field field4;
    public final Field field5;

    public FieldsTemplate(Field field, Field field2, Field field3, Field field4, Field field5) {
        this.field1 = field;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.field5 = field5;
    }

    @Override
    public final JSONObject writeToJSON() {
        // Writes itself by calling the shared serializer with the built-in parsing context, so
        // this class holds no field-by-field output logic.
        return ((SerializerComponent) BuiltInParserKt.getBuiltInParserComponent().serializerComponent.getValue()).write(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
