/*
 * Converts inset templates with four sides (left, right, top and bottom) between JSON and
 * InsetsTemplate. Writing, through toJson or serialize, stores each side as an expression field
 * under its name. Reading, through deserialize, takes each side as an optional int expression,
 * inherits missing sides from a parent template and checks each side with its own validator.
 * deserialize reads the property-override flag from the caller's context before deriving a
 * restricted context, then passes that flag to all four field reads.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class InsetsSerializer implements Serializer, TemplateDeserializer {
    /**
     * Each side is written whether it came from JSON or from a parent template, so a template read
     * with a parent serializes back with the inherited values included.
     */
    public static JSONObject toJson(ParsingContext context, InsetsTemplate value) {
        final JSONObject json = new JSONObject();
        JsonFieldParser.writeExpressionField(context, json, "bottom", value.bottom);
        JsonFieldParser.writeExpressionField(context, json, "left", value.left);
        JsonFieldParser.writeExpressionField(context, json, "right", value.right);
        JsonFieldParser.writeExpressionField(context, json, "top", value.top);
        return json;
    }

    @Override
    public final EntityTemplate deserialize(ParsingContext context,
                                              EntityTemplate template,
                                              Object data) throws JSONException {
        // template is null when there is no parent, and the ternaries below then give no fallback;
        // a template of another type, or data that is not a JSONObject, fails these casts with
        // ClassCastException.
        InsetsTemplate parent = (InsetsTemplate) template;
        JSONObject json = (JSONObject) data;
        // Captured before restrictPropertyOverride builds the narrower context, so the caller's
        // own setting, not the restricted one, governs whether JSON values may override parent
        // values.
        boolean allowOverride = context.getAllowPropertyOverride();
        ParsingContext parsingContext = ParsingContextKt.restrictPropertyOverride(context);
        // Each side falls back to the parent template's value when the JSON lacks it; with no
        // parent there is no fallback. Numbers are converted to int and checked by that side's own
        // validator. Arguments go in the constructor's order left, right, top, bottom.
        return new InsetsTemplate(
                JsonFieldParser.readOptionalFieldWithExpression(parsingContext, json, "left", TypeHelpersKt.TYPE_HELPER_INT,
                        allowOverride,
                        parent != null ? parent.left : null, ParsingConvertersKt.NUMBER_TO_INT, DefaultExpressions.leftValidator),
                JsonFieldParser.readOptionalFieldWithExpression(parsingContext, json, "right", TypeHelpersKt.TYPE_HELPER_INT,
                        allowOverride,
                        parent != null ? parent.right : null, ParsingConvertersKt.NUMBER_TO_INT, DefaultExpressions.rightValidator),
                JsonFieldParser.readOptionalFieldWithExpression(parsingContext, json, "top", TypeHelpersKt.TYPE_HELPER_INT,
                        allowOverride,
                        parent != null ? parent.top : null, ParsingConvertersKt.NUMBER_TO_INT, DefaultExpressions.topValidator),
                JsonFieldParser.readOptionalFieldWithExpression(parsingContext, json, "bottom", TypeHelpersKt.TYPE_HELPER_INT,
                        allowOverride,
                        parent != null ? parent.bottom : null, ParsingConvertersKt.NUMBER_TO_INT, DefaultExpressions.bottomValidator)
        );
    }

    @Override
    public final Object serialize(ParsingContext context, Object value) {
        // Delegates to toJson; value must be an InsetsTemplate or the cast throws.
        return toJson(context, (InsetsTemplate) value);
    }
}
