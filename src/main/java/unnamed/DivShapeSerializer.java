/*
 * Converts shape templates to and from JSON for two kinds, "fixed" and "relative". deserialize
 * reads the "type" field and first tries it as the name of a stored template. A template found
 * there decides the kind and serves as the parent value for the matching parser. serialize sends
 * each template subclass to its parser. Both parsers come from the shared template context given
 * to the constructor.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.json.ParsingExceptionKt;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class DivShapeSerializer implements Serializer, Deserializer {
    /**
     * Supplies both kind-specific parsers; both directions get their parser from here at every
     * call.
     */
    public final DivTemplateContext templateProvider;

    public DivShapeSerializer(DivTemplateContext divTemplateContext) {
        this.templateProvider = divTemplateContext;
    }

    /**
     * Returns null after logging for any ShapeTemplate that is neither fixed nor relative.
     */
    public final JSONObject serializeValue(ParsingContext context, ShapeTemplate instance) {
        if (instance instanceof FixedShapeTemplate) {
            return ((FixedShapeParser) this.templateProvider.fixedShapeParser.getValue()).serialize(context, ((FixedShapeTemplate) instance).value);
        }
        if (instance instanceof RelativeShapeTemplate) {
            return ((RelativeShapeParser) this.templateProvider.relativeShapeParser.getValue()).serialize(context, ((RelativeShapeTemplate) instance).value);
        }
        Logger.onUnexpectedBranch();
        return null;
    }

    @Override // com.yandex.div.serialization.Deserializer
    public final Object deserialize(ParsingContext parsingContext, Object object) throws JSONException {
        JSONObject data = (JSONObject) object;
        // The "type" value is either a built-in kind name or the name of a user template in the
        // parsing context.
        String fieldWithTemplate = JsonPropertyParser.readString(parsingContext, data, "type");
        EntityTemplate fieldWithTemplate2 = parsingContext.getTemplates().get(fieldWithTemplate);
        // An entity under that name that is not a ShapeTemplate is ignored, so the raw type string
        // is used as is.
        ShapeTemplate template = fieldWithTemplate2 instanceof ShapeTemplate ? (ShapeTemplate) fieldWithTemplate2 : null;
        // A matching template replaces the type with its own kind. For example,
        // {"type":"my_shape"} with "my_shape" stored as a RelativeShapeTemplate is parsed as
        // "relative".
        if (template != null) {
            if (!(template instanceof FixedShapeTemplate)) {
                if (template instanceof RelativeShapeTemplate) {
                    fieldWithTemplate = "relative";
                } else {
                    Logger.onUnexpectedBranch();
                    return null;
                }
            } else {
                fieldWithTemplate = "fixed";
            }
        }
        // Here template is either null or a fixed template. Its value becomes the parent, so
        // fields missing from data can be taken from the template. With no template the parent is
        // null.
        if (Intrinsics.areEqual(fieldWithTemplate, "fixed")) {
            FixedShapeParser fixedParser = (FixedShapeParser) this.templateProvider.fixedShapeParser.getValue();
            Object fieldValue = null;
            if (template != null) {
                if (template instanceof FixedShapeTemplate) {
                    fieldValue = ((FixedShapeTemplate) template).value;
                } else if (template instanceof RelativeShapeTemplate) {
                    fieldValue = ((RelativeShapeTemplate) template).value;
                } else {
                    Logger.onUnexpectedBranch();
                    return null;
                }
            }
            return new FixedShapeTemplate(fixedParser.deserialize(parsingContext, (FixedShapeValueTemplate) fieldValue, data));
        }
        // Mirrors the fixed branch. The relative parser gets the template's value as parent, or
        // null when "type" was the literal "relative".
        if (Intrinsics.areEqual(fieldWithTemplate, "relative")) {
            RelativeShapeParser relativeParser = (RelativeShapeParser) this.templateProvider.relativeShapeParser.getValue();
            Object fieldValue2 = null;
            if (template != null) {
                if (template instanceof FixedShapeTemplate) {
                    fieldValue2 = ((FixedShapeTemplate) template).value;
                } else if (template instanceof RelativeShapeTemplate) {
                    fieldValue2 = ((RelativeShapeTemplate) template).value;
                } else {
                    Logger.onUnexpectedBranch();
                    return null;
                }
            }
            return new RelativeShapeTemplate(relativeParser.deserialize(parsingContext, (RelativeShapeValueTemplate) fieldValue2, data));
        }
        // Reached when neither a template nor the literal names a known kind, for example
        // {"type":"circle"} with no template called "circle".
        throw ParsingExceptionKt.typeMismatch(data, "type", fieldWithTemplate);
    }

    @Override // com.yandex.div.serialization.Serializer
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        return serializeValue(parsingContext, (ShapeTemplate) obj);
    }
}
