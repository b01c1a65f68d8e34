/*
 * Holds the fields of a radial gradient template (center, colors, radius and items), each as a
 * Field, and turns them into JSON through the parser component.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class RadialGradientTemplate(
    val centerX: Field<Expression<Double>>,
    val centerY: Field<Expression<Double>>,
    val colors: Field<Expression<List<Int>>>,
    val radius: Field<RadialRadiusTemplate>,
    val items: Field<Expression<List<Int>>>
) : JSONSerializable, JsonTemplate<RadialGradient> {

    /**
     * Defaults: the center at 0.5 on both axes and a radius that reaches the farthest corner.
     */
    companion object {
        val CENTER_X_DEFAULT_VALUE = Expression.constant(0.5)
        val CENTER_Y_DEFAULT_VALUE = Expression.constant(0.5)
        val RADIUS_DEFAULT_VALUE = Expression.constant(RadialSize.FARTHEST_CORNER)
    }

    override fun writeToJSON(): JSONObject {
        // Writing goes through a value held by builtInParserComponent, called with the built-in
        // parsing context and this template.
        return builtInParserComponent.p6.value.write(builtInParsingContext, this)
    }
}
