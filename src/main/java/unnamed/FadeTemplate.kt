/*
 * Holds the alpha, duration, interpolator and start-delay fields of a fade template and serializes
 * them to JSON through a serializer from the built-in parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext

import org.json.JSONObject

class FadeTemplate(
   val alpha : Field<*>,
   val duration : Field<*>,
   val interpolator : Field<*>,
   val startDelay : Field<*>
):JSONSerializable, JsonTemplate<FadeTemplate>{
    /**
     * Uses slot N6 with the built-in parsing context. The companion's constants are built on first
     * access to the companion.
     */
    override fun writeToJSON(): JSONObject {
        return (builtInParserComponent.N6.value as FadeTemplateSerializer).write(
            builtInParsingContext, this
        )
    }

    companion object {
        // Builds the default expressions
        init {
            Expression.constant(0.19)
            Expression.constant(2L)
            Expression.constant(0)
        }
    }
}
