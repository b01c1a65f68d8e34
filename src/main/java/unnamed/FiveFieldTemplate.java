/*
 * Holds five template Field values. To serialize them, it takes the FiveFieldTemplateWriter stored
 * as the A3 value of the built-in parser component and writes this object with the built-in
 * parsing context.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class FiveFieldTemplate implements JSONSerializable, JsonTemplate {
    public final Field firstField;
    public final Field secondField;
    public final Field thirdField;
    public final Field fourthField;
    public final Field fifthField;

    public FiveFieldTemplate(Field field, Field field2, Field field3, Field field4, Field field5) {
        this.firstField = field;
        this.secondField = field2;
        this.thirdField = field3;
        this.fourthField = field4;
        this.fifthField = field5;
    }

    @Override
    public final JSONObject writeToJSON() {
        // The writer is fetched from the component on each call and is not stored in this object.
        return ((FiveFieldTemplateWriter) BuiltInParserKt.getBuiltInParserComponent().A3.getValue()).write(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
