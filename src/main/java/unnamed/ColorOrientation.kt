/*
 * Holds a color and an orientation, each as an expression, and writes both into a JSON object
 * under the keys "color" and "orientation"; a hash of the two is computed once and then kept.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.internal.parser.COLOR_INT_TO_STRING
import com.yandex.div.internal.parser.JsonExpressionParser
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class ColorOrientation(
    val color: Expression<Int>,
    val orientation: Expression<Orientation>
) : JSONSerializable, Hashable {

    /**
     * Null until hash() first runs; after that it holds the value returned on every later call.
     */
    private var hashCache: Int? = null

    companion object {
        private val COLOR_DEFAULT_VALUE = Expression.constant(0x14000000)
        private val ORIENTATION_DEFAULT_VALUE = Expression.constant(Orientation.HORIZONTAL)
    }

    override fun hash(): Int {
        hashCache?.let { return it }

        // Sums the hash codes of both expressions and of the class; both fields are read-only, so
        // the cached sum stays matched to them.
        val result = orientation.hashCode() + color.hashCode() + ColorOrientation::class.hashCode()
        hashCache = result
        return result
    }

    override fun writeToJSON(): JSONObject {
        // Makes sure the serializer registered for this type is created.
        builtInParserComponent.J6.value
        val context = builtInParsingContext
        val json = JSONObject()
        JsonExpressionParser.writeExpression(context, json, "color", color, COLOR_INT_TO_STRING)
        JsonExpressionParser.writeExpression(context, json, "orientation", orientation, ValueConverters.orientationToString)
        return json
    }

}
