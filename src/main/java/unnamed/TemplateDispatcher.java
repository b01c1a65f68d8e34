/*
 * Resolves a VariantTemplate into a ResolvedVariant according to its concrete subtype. The inner
 * template goes to the matching resolver held lazily in DivTemplateContext.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class TemplateDispatcher implements TemplateResolver {
    public final DivTemplateContext components;

    public TemplateDispatcher(DivTemplateContext components) {
        this.components = components;
    }
    public final ResolvedVariant resolveTemplate(ParsingContext context, VariantTemplate template, JSONObject data) throws JSONException {
        JSONObject data2 = data;
        if (template instanceof PrimaryVariantTemplate) {
            // Fetches the primary resolver through getValue on each call and wraps its result in
            // PrimaryResolvedVariant; the secondary branch below mirrors this.
            return new PrimaryResolvedVariant(((PrimaryVariantResolver)this.components.primaryVariantResolver.getValue()).resolveEntity(context, ((PrimaryVariantTemplate)template).template, data2));
        }
        if (template instanceof SecondaryVariantTemplate) {
            return new SecondaryResolvedVariant(((SecondaryVariantResolver)this.components.secondaryVariantResolver.getValue()).resolveEntity(context, ((SecondaryVariantTemplate)template).template, data2));
        }
        // Any other subtype reaches Logger.failUnmatched; if that returns, the method returns
        // null.
        Logger.failUnmatched();
        return null;
    }

    @Override
    public final Object resolve(ParsingContext context, EntityTemplate template, Object data) throws JSONException {
        // Entry point from the TemplateResolver interface; the casts fail on other argument types.
        return this.resolveTemplate(context, (VariantTemplate) template, (JSONObject) data);
    }
}
