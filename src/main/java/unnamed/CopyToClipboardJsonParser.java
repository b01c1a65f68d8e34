/*
 * Reads and writes the template form of a copy-to-clipboard action, whose only field, content, is
 * handled by the shared content template parser. Reading can inherit content from a parent
 * template. Writing adds the type tag copy_to_clipboard.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class CopyToClipboardJsonParser implements Serializer, TemplateDeserializer {
    public final DivTemplateContext components;

    public CopyToClipboardJsonParser(DivTemplateContext context) {
        this.components = context;
    }

    public JSONObject writeCopyToClipboard(ParsingContext context, CopyToClipboardTemplate value) {
        JSONObject object = new JSONObject();
        JsonFieldParser.writeField(context, object, "content", value.content, this.components.contentTemplateParser);
        JsonPropertyParser.write(context, object, "type", "copy_to_clipboard");
        return object;
    }

    @Override
    public EntityTemplate deserialize(ParsingContext context, EntityTemplate previous, Object data) throws JSONException {
        CopyToClipboardTemplate parent = (CopyToClipboardTemplate) previous;
        JSONObject json = (JSONObject) data;
        // The override flag is captured from the incoming context before it is restricted. This
        // way the top-level content field may override the parent's value, while the restricted
        // context is what nested parsing sees.
        boolean allowPropertyOverride = context.getAllowPropertyOverride();
        ParsingContext restricted = ParsingContextKt.restrictPropertyOverride(context);
        // With no parent the fallback is null, so content comes only from json.
        return new CopyToClipboardTemplate(JsonFieldParser.readField(restricted, json, "content", allowPropertyOverride, parent != null ? parent.content : null, this.components.contentTemplateParser));
    }

    @Override
    public Object serialize(ParsingContext context, Object value) {
        // The value must be a CopyToClipboardTemplate, or the cast throws.
        return writeCopyToClipboard(context, (CopyToClipboardTemplate) value);
    }
}
