/*
 * Builds a RoundedRectShape from a template and its JSON data by resolving five fields. Three size
 * fields fall back to fixed defaults when absent, and the background colour and stroke stay null
 * when absent. The resolvers and parsers for nested sizes and strokes come from the shared
 * template context passed in at construction.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldResolver;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoundedRectTemplateResolver implements TemplateResolver {

    /**
     * Supplies the paired template resolver and parser for dp sizes and for strokes; resolveShape
     * needs both pairs.
     */
    public final DivTemplateContext components;

    public RoundedRectTemplateResolver(DivTemplateContext components) {
        this.components = components;
    }

    /**
     * Any resolve call can throw JSONException, which passes through to the caller unchanged.
     */
    public final RoundedRectShape resolveShape(ParsingContext context, RoundedRectTemplate template, JSONObject data) throws JSONException {
        DivTemplateContext components = this.components;
        // The colour stays an Expression rather than a fixed int, the type helper checks it is a
        // colour, and string values are turned into colour ints; it may be null.
        Expression backgroundColor = JsonFieldResolver.resolveOptionalExpression(context, template.backgroundColor, data, "background_color", TypeHelpersKt.TYPE_HELPER_COLOR, ParsingConvertersKt.STRING_TO_COLOR_INT);

        DpSizeValue cornerRadius = (DpSizeValue) JsonFieldResolver.resolveOptional(context, template.cornerRadius, data, "corner_radius", components.dpSizeTemplateResolver, components.dpSizeParser);
        // A missing corner radius becomes DEFAULT_SMALL, so the shape always receives a non-null
        // radius.
        if (cornerRadius == null) {
            cornerRadius = LengthDefaults.DEFAULT_SMALL;
        }

        // The item height defaults to DEFAULT_MEDIUM and the item width below defaults to
        // DEFAULT_LARGE, so a template with neither field set gets a shape with differing sides.
        DpSizeValue height = (DpSizeValue) JsonFieldResolver.resolveOptional(context, template.itemHeight, data, "item_height", components.dpSizeTemplateResolver, components.dpSizeParser);
        if (height == null) {
            height = LengthDefaults.DEFAULT_MEDIUM;
        }

        DpSizeValue width = (DpSizeValue) JsonFieldResolver.resolveOptional(context, template.itemWidth, data, "item_width", components.dpSizeTemplateResolver, components.dpSizeParser);
        if (width == null) {
            width = LengthDefaults.DEFAULT_LARGE;
        }

        // The stroke has no default and is passed on as null when the JSON and the template both
        // lack it.
        SizeUnitValue stroke = (SizeUnitValue) JsonFieldResolver.resolveOptional(context, template.stroke, data, "stroke", components.strokeTemplateResolver, components.strokeParser);

        // Argument order is colour, radius, height, width, stroke; swapping height and width would
        // still compile, since both are DpSizeValue.
        return new RoundedRectShape(backgroundColor, cornerRadius, height, width, stroke);
    }

    @Override
    public final Object resolve(ParsingContext context, EntityTemplate template, Object data) throws JSONException {
        // Casts the untyped inputs for the typed method; a wrong type throws ClassCastException.
        return resolveShape(context, (RoundedRectTemplate) template, (JSONObject) data);
    }
}
