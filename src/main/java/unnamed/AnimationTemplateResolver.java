/*
 * Builds a FadeTransition from a fade template and its JSON data by resolving three optional
 * expressions: duration, interpolator and start delay. Each field is read through the template's
 * own field first, and each falls back to a shared default, so the transition never receives a
 * null expression. resolve is the generic TemplateResolver entry point; it only casts its
 * arguments and delegates to parseAnimationTemplate.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldResolver;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.TemplateResolver;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnimationTemplateResolver implements TemplateResolver {
    public static FadeTransition parseAnimationTemplate(ParsingContext parsingContext, AnimationTemplate4 animationTemplate, JSONObject data) throws JSONException {
        Expression durationDefault = FadeTransitionDefaults.DURATION_DEFAULT;
        // Duration is parsed as a number converted to int and checked by DURATION_VALIDATOR, with
        // the default passed as the fallback value.
        Expression duration = JsonFieldResolver.resolveOptionalExpression(parsingContext, animationTemplate.durationField, data, "duration", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT, FadeTransitionDefaults.DURATION_VALIDATOR, durationDefault);
        // The explicit null check backs up the default passed to the resolver, so FadeTransition
        // always gets a non-null duration.
        if (duration == null) duration = durationDefault;

        Expression easingDefault = FadeTransitionDefaults.INTERPOLATOR_DEFAULT;
        Function1 easingConverter = InterpolatorConverters.FROM_STRING;
        // Unlike duration and delay, the interpolator has no validator; strings are mapped through
        // InterpolatorConverters.FROM_STRING using its own type helper.
        Expression easing = JsonFieldResolver.resolveOptionalExpression(parsingContext, animationTemplate.easingField, data, "interpolator", FadeTransitionDefaults.INTERPOLATOR_TYPE_HELPER, easingConverter, easingDefault);
        if (easing == null) easing = easingDefault;

        Expression delayDefault = FadeTransitionDefaults.START_DELAY_DEFAULT;
        Expression delay = JsonFieldResolver.resolveOptionalExpression(parsingContext, animationTemplate.delayField, data, "start_delay", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT, FadeTransitionDefaults.START_DELAY_VALIDATOR, delayDefault);
        if (delay == null) delay = delayDefault;

        return new FadeTransition(duration, easing, delay);
    }

    @Override
    public final Object resolve(ParsingContext parsingContext, EntityTemplate template, Object data) throws JSONException {
        // Both casts are unchecked, so a template that is not an AnimationTemplate4 or data that
        // is not a JSONObject fails with ClassCastException.
        return parseAnimationTemplate(parsingContext, (AnimationTemplate4) template, (JSONObject) data);
    }
}
