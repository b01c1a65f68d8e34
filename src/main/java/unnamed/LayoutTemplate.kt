/*
 * Template for a layout element whose alpha, horizontal and vertical content alignment, preview
 * flag, scale, width and height are each held in a Field. Width and height are star-projected, so
 * their value types are not fixed here. It is turned into JSON by the shared parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class LayoutTemplate(
    val alpha: Field<Expression<Double?>?>,
    val contentAlignmentHorizontal: Field<Expression<HorizontalAlignment?>?>,
    val contentAlignmentVertical: Field<Expression<VerticalAlignment?>?>,
    val preview: Field<Expression<Boolean?>?>,
    val scale: Field<Expression<ContentScale2?>?>,
    val width: Field<*>,
    val height: Field<*>
) : JSONSerializable, JsonTemplate<LayoutTemplate> {

    /**
     * Fallbacks: alpha 1.0, centered on both axes, preview off, scale FILL.
     */
    companion object {
        private val DEFAULT_ALPHA: Expression<Double> = Expression.constant(1.0)
        private val DEFAULT_CONTENT_ALIGNMENT_HORIZONTAL: Expression<HorizontalAlignment> =
            Expression.constant(HorizontalAlignment.CENTER)
        private val DEFAULT_CONTENT_ALIGNMENT_VERTICAL: Expression<VerticalAlignment> =
            Expression.constant(VerticalAlignment.CENTER)
        private val DEFAULT_PREVIEW: Expression<Boolean> = Expression.constant(false)
        private val DEFAULT_SCALE: Expression<ContentScale2> = Expression.constant(ContentScale2.FILL)
    }

    /**
     * No JSON is built here; the shared parser component serializes this template with the
     * built-in parsing context.
     */
    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.V3
            .value
            .serialize(builtInParsingContext, this)
    }
}
