/*
 * Holds five template Field values and serializes them by handing itself to the pl0 serializer
 * taken from the built-in parser component.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class FieldGroupTemplate implements JSONSerializable, JsonTemplate {
    public final Field fieldA;
    public final Field fieldB;
    public final Field fieldC;
    public final Field fieldD;
    public final Field fieldE;

    public FieldGroupTemplate(Field fieldA, Field fieldB, Field fieldC, Field fieldD, Field fieldE) {
        this.fieldA = fieldA;
        this.fieldB = fieldB;
        this.fieldC = fieldC;
        this.fieldD = fieldD;
        this.fieldE = fieldE;
    }

    @Override // com.yandex.div.json.JSONSerializable
    public final JSONObject writeToJSON() {
        // D3 is read through getValue on each call; the getClass call throws NullPointerException
        // if it yields null, before the static pl0.a writes the JSON with the built-in parsing
        // context.
        pl0 value = (pl0) BuiltInParserKt.getBuiltInParserComponent().D3.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        value.getClass();
        return pl0.a(builtInParsingContext, this);
    }
}
