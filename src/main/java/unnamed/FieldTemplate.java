/*
 * Holds one template Field and writes it to JSON. It fetches the parser from the built-in
 * component and hands this object and the built-in parsing context to the static
 * FixedIntegerTemplateParser.writeFixed.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class FieldTemplate implements JSONSerializable, JsonTemplate {
    public final Field field;

    public FieldTemplate(Field field) {
        this.field = field;
    }

    @Override
    public final JSONObject writeToJSON() {
        FixedIntegerTemplateParser fixedIntegerTemplateParser = (FixedIntegerTemplateParser)BuiltInParserKt.getBuiltInParserComponent().o3.getValue();
        ParsingContext parsingContext = BuiltInParserKt.getBuiltInParsingContext();
        // Throws NullPointerException if the component returned no parser; writeFixed is static
        // and does not otherwise need it.
        fixedIntegerTemplateParser.getClass();
        return FixedIntegerTemplateParser.writeFixed(parsingContext, this);
    }
}
