/*
 * Holds the unresolved JSON fields for a ClampedScale, each as a Field wrapping an Expression:
 * alpha, duration, interpolator, scale and start delay. Serialising goes through the
 * ClampedScaleTemplateParser taken from the shared parser component. The companion keeps constant
 * default expressions.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class ClampedScaleTemplate(
    val alpha: Field<Expression<Double>>,
    val duration: Field<Expression<Long>>,
    val interpolator: Field<Expression<ClampMode>>,
    val scale: Field<Expression<Double>>,
    val startDelay: Field<Expression<Long>>
) : JSONSerializable, JsonTemplate<ClampedScale> {
    companion object {
        private val ALPHA_DEFAULT_VALUE = Expression.constant(true)
        private val DURATION_DEFAULT_VALUE = Expression.constant(0L)
        private val START_DELAY_DEFAULT_VALUE = Expression.constant(0L)
        private val INTERPOLATOR_DEFAULT_VALUE = Expression.constant(ClampMode.CLAMP)
    }
    override fun writeToJSON(): JSONObject {
        // The cast throws ClassCastException if v0 holds a parser of another type.
        return (builtInParserComponent.v0.value as ClampedScaleTemplateParser).serialize(builtInParsingContext, this)
    }
}
