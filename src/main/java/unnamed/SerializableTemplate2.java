/*
 * Template holding three Field values that serializes itself through the shared built-in parser
 * component.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class SerializableTemplate2 implements JSONSerializable, JsonTemplate {
    public final Field fieldOne;
    public final Field fieldTwo;
    public final Field fieldThree;

    public SerializableTemplate2(Field fieldOne, Field fieldTwo, Field fieldThree) {
        this.fieldOne = fieldOne;
        this.fieldTwo = fieldTwo;
        this.fieldThree = fieldThree;
    }

    /**
     * Takes the TemplateJsonWriter from the component's X value and serializes this object with
     * the built-in parsing context; a value of another type fails the cast.
     */
    @Override
    public final JSONObject writeToJSON() {
        return ((TemplateJsonWriter) BuiltInParserKt.getBuiltInParserComponent().X.getValue()).serialize(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
