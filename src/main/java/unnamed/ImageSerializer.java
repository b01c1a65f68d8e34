/*
 * Converts image descriptions between JSON and ImageData, made of a height, an image URL
 * expression and a width. Both size fields go through the dp size parser held by the shared
 * template context, and reading fills a missing size with a default from DefaultExpressionHolder.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageSerializer implements Serializer, Deserializer {
    /**
     * Supplies the one parser used for both height and width.
     */
    public final DivTemplateContext holder;

    public ImageSerializer(DivTemplateContext divTemplateContext) {
        this.holder = divTemplateContext;
    }

    public final JSONObject serializeImage(ParsingContext context, ImageData value) {
        JSONObject json = new JSONObject();
        DpSizeValue dpSizeValue = value.height;
        LazyValue2 sizeParser = this.holder.dpSizeValueParser;
        // Keys are written in the order height, image_url, width; the URL expression is turned to
        // text with URI_TO_STRING, while reading uses ANY_TO_URI.
        JsonPropertyParser.write(context, json, "height", dpSizeValue, sizeParser);
        JsonExpressionParser.writeExpression(context, json, "image_url", value.imageUrl, ParsingConvertersKt.URI_TO_STRING);
        JsonPropertyParser.write(context, json, "width", value.width, sizeParser);
        return json;
    }

    @Override // com.yandex.div.serialization.Deserializer
    public final Object deserialize(ParsingContext context, Object value) throws JSONException {
        JSONObject data = (JSONObject) value;
        // A missing height becomes dimensionStart and a missing width dimensionEnd, so the two
        // sides get different defaults.
        DpSizeValue heightValue = (DpSizeValue) JsonPropertyParser.readOptional(context, data, "height", this.holder.dpSizeValueParser);
        if (heightValue == null) {
            heightValue = DefaultExpressionHolder.dimensionStart;
        }
        DpSizeValue height = heightValue;
        // The URL is read with readExpression and gets no fallback here, unlike the two sizes.
        Expression imageUrl = JsonExpressionParser.readExpression(context, data, "image_url", TypeHelpersKt.TYPE_HELPER_URI, ParsingConvertersKt.ANY_TO_URI);
        DpSizeValue width = (DpSizeValue) JsonPropertyParser.readOptional(context, data, "width", this.holder.dpSizeValueParser);
        if (width == null) {
            width = DefaultExpressionHolder.dimensionEnd;
        }
        return new ImageData(height, imageUrl, width);
    }

    @Override // com.yandex.div.serialization.Serializer
    public final Object serialize(ParsingContext context, Object value) {
        return serializeImage(context, (ImageData) value);
    }
}
