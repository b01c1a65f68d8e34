/*
 * Resolves a TypedValueTemplate into a TypedValue according to its subtype. String templates
 * become StringTypedValue and URL templates become UrlTypedValue. Each holds the expression
 * resolved from the JSON value field together with the template's own value.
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

public final class ValueTemplateResolver implements TemplateResolver {

    /**
     * Supplies the lazily held per-type resolvers read in resolveValue.
     */
    public final DivTemplateContext components;

    public ValueTemplateResolver(DivTemplateContext components) {
        this.components = components;
    }

    public final TypedValue resolveValue(ParsingContext context, TypedValueTemplate template, JSONObject data) throws JSONException {
        if (template instanceof StringTypedValueTemplate) {
            final StringValueTemplateResolver component = ((StringValueTemplateResolver) components.stringValueTemplateResolver.getValue());
            final StringValueTemplate template2 = ((StringTypedValueTemplate) template).template;

            // Combines the template's value with the data's value field, typed as a string
            // expression.
            final Expression expression = JsonFieldResolver.resolveExpression(context, template2.value, data, "value", TypeHelpersKt.TYPE_HELPER_STRING);
            final StringValue value = new StringValue(expression);
            return new StringTypedValue(value);
        }
        else if (template instanceof UrlTypedValueTemplate) {
            final UrlValueTemplateResolver component = ((UrlValueTemplateResolver) components.urlValueTemplateResolver.getValue());
            final UrlValueTemplate template2 = ((UrlTypedValueTemplate) template).template;

            // Same field, typed as a URI, with ANY_TO_URI converting the raw value.
            final Expression expression = JsonFieldResolver.resolveExpression(context, template2.value, data, "value", TypeHelpersKt.TYPE_HELPER_URI, ParsingConvertersKt.ANY_TO_URI);
            final UrlValue value = new UrlValue(expression);
            return new UrlTypedValue(value);
        }
        else {
            // Unmatched subtypes go to Logger.failUnmatched, after which the method returns null.
            Logger.failUnmatched();
        }
        return null;
    }

    @Override
    public final Object resolve(ParsingContext context, EntityTemplate template, Object data) throws JSONException {
        // Casts to TypedValueTemplate and JSONObject, throwing ClassCastException on other types.
        return resolveValue(context, (TypedValueTemplate) template, (JSONObject) data);
    }
}
