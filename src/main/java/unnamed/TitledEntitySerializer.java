/*
 * Converts a TitledEntityTemplate to and from JSON through three properties: div, title and
 * title_click_action. serialize delegates to serializeEntity, which writes div and
 * title_click_action with the field parsers held by the DivTemplateContext, and writes title as an
 * expression field. deserialize reads the same three keys, falls back to the parent template's
 * values, and builds a new template.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class TitledEntitySerializer implements Serializer, TemplateDeserializer {
    /**
     * Supplies the nested field parsers for div and title_click_action, which both directions use.
     */
    public final DivTemplateContext template;

    public TitledEntitySerializer(DivTemplateContext template) {
        this.template = template;
    }

    public final JSONObject serializeEntity(ParsingContext parsingContext, TitledEntityTemplate entity) {
        JSONObject jSONObject = new JSONObject();
        JsonFieldParser.writeField(parsingContext, jSONObject, "div", entity.div, this.template.divField);
        JsonFieldParser.writeExpressionField(parsingContext, jSONObject, "title", entity.title);
        JsonFieldParser.writeField(parsingContext, jSONObject, "title_click_action", entity.titleClickAction, this.template.titleClickActionField);
        return jSONObject;
    }

    @Override
    public final EntityTemplate deserialize(ParsingContext context, EntityTemplate entityTemplate, Object obj) throws JSONException {
        // A null entityTemplate means there is no parent, and the cast accepts null.
        TitledEntityTemplate parent = (TitledEntityTemplate) entityTemplate;
        JSONObject json = (JSONObject) obj;
        // The flag is read from the caller's context and passed to each read, while the reads
        // themselves get the context returned by restrictPropertyOverride.
        boolean allowPropertyOverride = context.getAllowPropertyOverride();
        ParsingContext restrictedContext = ParsingContextKt.restrictPropertyOverride(context);
        // div is read as a field, title as a string-typed expression, and title_click_action as an
        // optional field. With a null parent every fallback is null.
        return new TitledEntityTemplate(
                JsonFieldParser.readField(restrictedContext, json, "div", allowPropertyOverride,
                        parent != null ? parent.div : null, this.template.divField),
                JsonFieldParser.readFieldWithExpression(restrictedContext, json, "title", TypeHelpersKt.TYPE_HELPER_STRING,
                        allowPropertyOverride, parent != null ? parent.title : null),
                JsonFieldParser.readOptionalField(restrictedContext, json, "title_click_action", allowPropertyOverride,
                        parent != null ? parent.titleClickAction : null, this.template.titleClickActionField));
    }

    @Override
    public final Object serialize(ParsingContext context, Object obj) {
        // Any object that is not a TitledEntityTemplate fails the cast with ClassCastException.
        return serializeEntity(context, (TitledEntityTemplate) obj);
    }
}
