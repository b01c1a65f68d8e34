/*
 * Holds the duration, easing and delay of an animation as template fields, each wrapping an
 * expression, and turns itself into JSON by handing itself to a serializer from the built-in
 * parser component. The companion keeps constant defaults of 200, EASE_IN_OUT and 0.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class AnimationTemplate4(
    val durationField: Field<Expression<Long>>,
    val easingField: Field<Expression<EasingType>>,
    val delayField: Field<Expression<Long>>,
) : JsonTemplate<AnimationTemplate4>, JSONSerializable {

    override fun writeToJSON(): JSONObject {
        // The serializer is read from the component's P1 entry through its value property on every
        // call, and the result is whatever JSONObject that serializer builds from this template
        // and the shared built-in parsing context.
        return builtInParserComponent.P1.value.serialize(builtInParsingContext, this)
    }

    companion object {
        private val DURATION_DEFAULT_VALUE: Expression<Long> = Expression.constant(200L)
        private val EASING_DEFAULT_VALUE: Expression<EasingType> = Expression.constant(EasingType.EASE_IN_OUT)
        private val DELAY_DEFAULT_VALUE: Expression<Long> = Expression.constant(0L)
    }
}
