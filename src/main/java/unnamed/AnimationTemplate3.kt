/*
 * Holds the unparsed fields of an animation template and writes them back to JSON through a
 * serializer taken from the shared built-in parser component. The companion initializer builds
 * constant expressions once, when the companion is first loaded.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext

import org.json.JSONObject

class AnimationTemplate3(
   val alpha : Field<*>,
   val duration : Field<*>,
   val endValue : Field<*>,
   val interpolator : Field<*>,
   val name : Field<*>,
   val startDelay : Field<*>,
   val startValue : Field<*>,
   val scale : Field<*>,
   val pivotX : Field<*>,
   val pivotY : Field<*>,
   val rotation : Field<*>
):JSONSerializable, JsonTemplate<AnimationTemplate3>{
    /**
     * Takes the serializer held in slot f5 of the built-in parser component, casts it, and writes
     * this template with the built-in parsing context. If that slot holds another type, the cast
     * throws ClassCastException.
     */
    override fun writeToJSON(): JSONObject {
        return (builtInParserComponent.f5.value as AnimationTemplateSerializer).write(
            builtInParsingContext, this
        )
    }

    companion object {
        // Builds the default expressions
        init {
            Expression.constant(EasingMode.NORMAL)
            Expression.constant(AnimationInterpolator.LINEAR)
            Expression.constant(1L)
            Expression.constant(0L)
        }
    }
}
