/*
 * Holds six optional expression fields that describe an animation template. It turns them into a
 * JSONObject by handing itself, with the built-in parsing context, to a serializer taken from the
 * built-in parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class AnimationTemplate2(
    @JvmField val duration: Field<Expression<Long>>,
    @JvmField val interpolator: Field<Expression<EasingType>>,
    @JvmField val pivotX: Field<Expression<Double>>,
    @JvmField val pivotY: Field<Expression<Double>>,
    @JvmField val alpha: Field<Expression<Double>>,
    @JvmField val startDelay: Field<Expression<Long>>,
) : JSONSerializable, JsonTemplate<Any> {

    override fun writeToJSON(): JSONObject {
        // The cast throws ClassCastException if the component supplies an object of another type.
        val serializer = builtInParserComponent.y6.value as AnimationTemplateSerializer
        val context = builtInParsingContext
        // The serializer receives this whole template, and its JSONObject is returned unchanged.
        return serializer.serialize(context, this)
    }

    private companion object {
        // Default values, created when the class is loaded.
        init {
            Expression.constant(200L)
            Expression.constant(EasingType.EASE_IN_OUT)
            Expression.constant(0.5)
            Expression.constant(0.5)
            Expression.constant(0.0)
            Expression.constant(0L)
        }
    }
}
