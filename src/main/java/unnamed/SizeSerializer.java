/*
 * Reads and writes a size value of one of three kinds, chosen on input by the JSON "type" field
 * and on output by the runtime class of the value. Each kind's parser is fetched from the shared
 * template context through getValue whenever it is needed. Other type names are looked up among
 * the context's templates and, when they name a ShapeTemplate, resolved with the context's shape
 * resolver.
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

public final class SizeSerializer implements Serializer, Deserializer {
    public final DivTemplateContext holder;

    public SizeSerializer(DivTemplateContext divTemplateContext) {
        this.holder = divTemplateContext;
    }

    public final JSONObject serializeValue(ParsingContext context, SizeValue value) {
        // The instanceof chain mirrors deserialize: FixedSize pairs with the dp size parser,
        // StrokeDrawable with the stroke parser and ShapeDrawable with the shape parser.
        if (value instanceof FixedSize) {
            return ((DpSizeValueParser) this.holder.dpSizeValueParser.getValue()).serializeValue(context, ((FixedSize) value).value);
        }
        if (value instanceof StrokeDrawable) {
            return ((StrokeParamsParser) this.holder.strokeParamsParser.getValue()).serializeValue(context, ((StrokeDrawable) value).value);
        }
        if (value instanceof ShapeDrawable) {
            return ((ShapeParamsParser) this.holder.shapeParamsParser.getValue()).serializeValue(context, ((ShapeDrawable) value).value);
        }
        // Any other subtype is logged and yields null rather than an exception, so callers must
        // allow a null result.
        Logger.logUnknown();
        return null;
    }

    @Override // com.yandex.div.serialization.Deserializer
    public final Object deserialize(ParsingContext context, Object value) throws JSONException {
        JSONObject data = (JSONObject) value;
        String type = JsonPropertyParser.readString(context, data, "type");
        // The hash comparison narrows the candidates and equals then confirms the exact string, so
        // "fixed" yields FixedSize, "wrap_content" ShapeDrawable and "match_parent"
        // StrokeDrawable; a string that only shares a hash falls through to the template lookup.
        int hashCode = type.hashCode();
        DivTemplateContext divTemplateContext = this.holder;
        if (hashCode != 97445748) {
            if (hashCode != 343327108) {
                if (hashCode == 1386124388 && type.equals("match_parent")) {
                    return new StrokeDrawable(((StrokeParamsParser) divTemplateContext.strokeParamsParser.getValue()).deserializeValue(context, data));
                }
            } else if (type.equals("wrap_content")) {
                return new ShapeDrawable(((ShapeParamsParser) divTemplateContext.shapeParamsParser.getValue()).deserializeValue(context, data));
            }
        } else if (type.equals("fixed")) {
            return new FixedSize(((DpSizeValueParser) divTemplateContext.dpSizeValueParser.getValue()).deserializeValue(context, data));
        }
        ShapeTemplate shapeTemplate = null;
        // Any other type name is treated as a template id; a template of another class leaves
        // shapeTemplate null and ends in the type-mismatch exception below.
        EntityTemplate orThrow = context.getTemplates().getOrThrow(type, data);
        ShapeTemplate candidate = orThrow instanceof ShapeTemplate ? (ShapeTemplate) orThrow : null;
        if (candidate != null) {
            shapeTemplate = candidate;
        }
        if (shapeTemplate != null) {
            return ((ShapeResolver) this.holder.shapeResolver.getValue()).resolveValue(context, shapeTemplate, data);
        }
        // The exception names the "type" key and the offending value, for example a type whose
        // template is not a ShapeTemplate.
        throw ParsingExceptionKt.typeMismatch(data, "type", type);
    }

    @Override // com.yandex.div.serialization.Serializer
    public final Object serialize(ParsingContext context, Object value) {
        return serializeValue(context, (SizeValue) value);
    }
}
