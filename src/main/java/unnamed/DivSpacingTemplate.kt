/*
 * Holds a spacing template as Field-wrapped expressions (four margins, optional width and height,
 * and a dimension unit) and serializes it by handing itself and the built-in parsing context to
 * the write call on Z2's value.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class DivSpacingTemplate(
    val marginTop: Field<Expression<Long>>,
    val marginBottom: Field<Expression<Long>>,
    val marginLeft: Field<Expression<Long>>,
    val marginRight: Field<Expression<Long>>,

    val width: Field<Expression<Long>?>,
    val height: Field<Expression<Long>?>,
    val spacing: Field<Expression<DimensionUnit>>
) : JSONSerializable, JsonTemplate<Any> {

    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.Z2.value.write(builtInParsingContext, this)
    }

    /**
     * Constant defaults are zero for each margin and DP for the unit; they are private, so only
     * this class can reach them.
     */
    companion object {
        private val  DEFAULT_MARGIN_TOP = Expression.constant(0L)
        private val  DEFAULT_MARGIN_BOTTOM = Expression.constant(0L)
        private val  DEFAULT_MARGIN_LEFT = Expression.constant(0L)
        private val  DEFAULT_MARGIN_RIGHT = Expression.constant(0L)
        private val  SPACING_DEFAULT_VALUE = Expression.constant(DimensionUnit.DP)
    }
}
