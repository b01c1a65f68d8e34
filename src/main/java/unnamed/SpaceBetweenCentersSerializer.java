/*
 * Converts space-between-centers templates to and from JSON in two variants, "default" and
 * "stretch". Each variant is handled by a helper obtained through getValue on DivTemplateContext.
 * serialize dispatches on the template's class. deserialize reads "type" and looks it up among the
 * context's templates. When a template matches, its class decides the variant and its value
 * becomes the parent that unset fields fall back to. Any other type string raises a parsing
 * exception.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.template.Field;
import com.yandex.div.json.ParsingExceptionKt;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpaceBetweenCentersSerializer implements Serializer, Deserializer {

    public final DivTemplateContext component;

    public SpaceBetweenCentersSerializer(DivTemplateContext cfg) {
        this.component = cfg;
    }

    public final JSONObject serializeValue(ParsingContext context, SpaceBetweenCentersTemplate value) {
        JSONObject json;

        // A subclass other than the two known ones reaches Logger.unreachable and serializes to
        // null.
        if (value instanceof DefaultSpaceBetweenCentersTemplate) {
            DivValueJsonWriter writer = (DivValueJsonWriter) this.component.defaultWriter.getValue();
            json = writer.serialize(context, ((DefaultSpaceBetweenCentersTemplate) value).value);

        } else if (value instanceof StretchSpaceBetweenCentersTemplate) {
            StretchValueParser parser = (StretchValueParser) this.component.stretchParser.getValue();
            json = parser.serialize(context, ((StretchSpaceBetweenCentersTemplate) value).value);
        } else {
            Logger.unreachable();
            json = null;
        }

        return json;
    }

    @Override
    public final Object serialize(final ParsingContext ctx, final Object value) {
        return serializeValue(ctx, (SpaceBetweenCentersTemplate) value);
    }

    @Override
    public final Object deserialize(final ParsingContext context, final Object data) throws JSONException {
        JSONObject json = (JSONObject) data;
        String type = JsonPropertyParser.readString(context, json, "type");
        // "type" may name a registered template instead of a variant. Example: {"type":"my_tpl"},
        // where my_tpl is a stretch template, is parsed as "stretch".
        EntityTemplate templates = context.getTemplates().get(type);
        Field field = null;
        Object result = null;
        SpaceBetweenCentersTemplate typed;
        // A registered template of any other class is treated as no match, so the type string read
        // from JSON is kept.
        if (templates instanceof SpaceBetweenCentersTemplate) {
            typed = (SpaceBetweenCentersTemplate) templates;
        } else {
            typed = null;
        }
        // A matching template decides the type
        if (typed != null) {
            if (typed instanceof DefaultSpaceBetweenCentersTemplate) {
                type = "default";
            } else {
                if (!(typed instanceof StretchSpaceBetweenCentersTemplate)) {
                    Logger.unreachable();
                    return result;
                }
                type = "stretch";
            }
        }

        DivTemplateContext component = this.component;
        if (Intrinsics.areEqual(type, "default")) {
            DivValueJsonWriter writer = (DivValueJsonWriter) component.defaultWriter.getValue();
            Object parent;
            // A matched template has already set type, so on this branch typed is either null or a
            // default template; its value becomes the parent.
            if (typed != null) {
                if (typed instanceof DefaultSpaceBetweenCentersTemplate) {
                    parent = ((DefaultSpaceBetweenCentersTemplate) typed).value;
                } else {
                    if (!(typed instanceof StretchSpaceBetweenCentersTemplate)) {
                        Logger.unreachable();
                        return result;
                    }
                    parent = ((StretchSpaceBetweenCentersTemplate) typed).value;
                }
            } else {
                parent = null;
            }
            DivValueTemplate parentValue = (DivValueTemplate) parent;
            // The caller's override flag is captured before restricting, so the field read gets
            // the original flag while the context handed down forbids property overrides.
            boolean allowPropertyOverride = context.getAllowPropertyOverride();
            ParsingContext restrictedContext = ParsingContextKt.restrictPropertyOverride(context);
            if (parentValue != null) {
                // The parent's field is the fallback readOptionalField uses when
                // "space_between_centers" is missing.
                field = parentValue.value;
                result = field;
            }
            Field spaceBetweenCenters = JsonFieldParser.readOptionalField(restrictedContext, json, "space_between_centers",
                    allowPropertyOverride, field, writer.component.spaceBetweenCentersParser);
            DivValueTemplate valueTemplate = new DivValueTemplate(spaceBetweenCenters);
            // Overwrites the parent field stored in result above, so a default template is always
            // returned on this branch.
            result = new DefaultSpaceBetweenCentersTemplate(valueTemplate);
        } else {
            if (!Intrinsics.areEqual(type, "stretch")) {
                // Any type other than "default" or "stretch", with no matching template, fails
                // here with a type mismatch on the "type" key.
                throw ParsingExceptionKt.typeMismatch(json, "type", type);
            }
            StretchValueParser parser = (StretchValueParser) component.stretchParser.getValue();
            // On this branch typed is null or a stretch template, so the parser gets that
            // template's value as parent, or null.
            if (typed != null) {
                if (typed instanceof DefaultSpaceBetweenCentersTemplate) {
                    result = ((DefaultSpaceBetweenCentersTemplate) typed).value;
                } else {
                    if (!(typed instanceof StretchSpaceBetweenCentersTemplate)) {
                        Logger.unreachable();
                        return result;
                    }
                    result = ((StretchSpaceBetweenCentersTemplate) typed).value;
                }
            }
            StretchValueTemplate stretch = parser.deserialize(context, (StretchValueTemplate) result, json);
            result = new StretchSpaceBetweenCentersTemplate(stretch);
        }
        return result;
    }
}
