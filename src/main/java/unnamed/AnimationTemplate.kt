/*
 * Holds an animation template as six unresolved fields: an easing curve, start and end scale,
 * start and end alpha, and a repeat flag. The class builds no JSON itself and leaves output to the
 * shared built-in serializer.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class AnimationTemplate(
    val interpolator: Field<com.yandex.div.json.expressions.Expression<EasingType>>,
    val scaleStart: Field<com.yandex.div.json.expressions.Expression<Double>>,
    val scaleEnd: Field<com.yandex.div.json.expressions.Expression<Double>>,
    val alphaStart: Field<com.yandex.div.json.expressions.Expression<Double>>,
    val alphaEnd: Field<com.yandex.div.json.expressions.Expression<Double>>,
    val repeatable: Field<com.yandex.div.json.expressions.Expression<Boolean>>,
) : JSONSerializable, JsonTemplate<AnimationTemplate> {

    /**
     * The result is whatever the built-in parser component's serializer writes for this template
     * under the built-in parsing context. No field is written directly here.
     */
    override fun writeToJSON(): JSONObject =
        builtInParserComponent.o5.value.serialize(builtInParsingContext, this)

    private companion object {
        init {
            Expression.constant(EasingType.EASE_IN_OUT)
            Expression.constant(1.0)
            Expression.constant(1.0)
            Expression.constant(1.0)
            Expression.constant(1.0)
            Expression.constant(false)
        }
    }
}
