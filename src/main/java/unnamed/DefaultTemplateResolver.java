/*
 * Answers every resolve call with a newly built Resolver object, so no two calls share one
 * instance.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

public final class DefaultTemplateResolver implements TemplateResolver {
    @Override
    public final Object resolve(
            ParsingContext context,
            EntityTemplate template,
            Object data) {
        return new Resolver();
    }
}
