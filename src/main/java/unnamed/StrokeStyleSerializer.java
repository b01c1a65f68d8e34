/*
 * Converts stroke styles to and from JSON by their "type" tag. Serializing writes only the tag for
 * the solid and dashed subtypes and returns null after Logger.unexpectedBranch for any other.
 * Deserializing builds the two built-in strokes directly, else looks up a template under that type
 * name and hands it to the stroke-style resolver.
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

public final class StrokeStyleSerializer implements Serializer, Deserializer {
    /**
     * Source of the solid and dashed style components and the template resolver, each fetched
     * through getValue when needed.
     */
    public final ComponentHolder holder;

    public StrokeStyleSerializer(ComponentHolder componentHolder) {
        this.holder = componentHolder;
    }

    public final JSONObject serializeStyle(ParsingContext parsingContext, StrokeStyle strokeStyle) {
        if (strokeStyle instanceof SolidStroke) {
            ((SolidStyleComponent) this.holder.solidStyleComponent.getValue()).getClass();
            JSONObject json = new JSONObject();
            JsonPropertyParser.write(parsingContext, json, "type", "solid");
            return json;
        }
        if (strokeStyle instanceof DashedStroke) {
            ((DashedStyleComponent) this.holder.dashedStyleComponent.getValue()).getClass();
            JSONObject json = new JSONObject();
            JsonPropertyParser.write(parsingContext, json, "type", "dashed");
            return json;
        }
        // Reached by any subtype other than SolidStroke and DashedStroke, which ends in a null
        // result.
        Logger.unexpectedBranch();
        return null;
    }

    @Override
    public final Object deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String typeName = JsonPropertyParser.readString(parsingContext, json, "type");
        if (t02.k(typeName, "solid")) {
            ((SolidStyleComponent) this.holder.solidStyleComponent.getValue()).getClass();
            SolidStyleData solidStyleData = new SolidStyleData();
            // Example: {"type":"solid"} yields a SolidStroke over fresh SolidStyleData; no other
            // field of the object is read.
            return new SolidStroke(solidStyleData);
        }
        if (t02.k(typeName, "dashed")) {
            ((DashedStyleComponent) this.holder.dashedStyleComponent.getValue()).getClass();
            DashedStyleData dashedStyleData = new DashedStyleData();
            return new DashedStroke(dashedStyleData);
        }
        // Any other type name must name a registered template, and getOrThrow throws when none
        // exists.
        EntityTemplate template = parsingContext.getTemplates().getOrThrow(typeName, json);
        StrokeStyleTemplate strokeStyleTemplate = template instanceof StrokeStyleTemplate ? (StrokeStyleTemplate) template : null;
        if (strokeStyleTemplate != null) {
            return ((StrokeStyleResolver) this.holder.strokeStyleResolver.getValue()).resolve(strokeStyleTemplate);
        }
        // A template that exists but is not a StrokeStyleTemplate is reported as a type mismatch
        // on "type".
        throw ParsingExceptionKt.typeMismatch(json, "type", typeName);
    }

    @Override
    public final Object serialize(ParsingContext parsingContext, Object obj) {
        return serializeStyle(parsingContext, (StrokeStyle) obj);
    }
}
