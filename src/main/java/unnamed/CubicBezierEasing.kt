/*
 * Holds a cubic Bézier easing as five Expressions, serializes it through CubicBezierEasingParser
 * and memoizes a hash over its parts. The companion supplies constant defaults, with every control
 * coordinate set to 1.0.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class CubicBezierEasing(
    val interpolator: Expression<EasingType>,
    val x1: Expression<Double>,
    val y1: Expression<Double>,
    val x2: Expression<Double>,
    val y2: Expression<Double>

) : JSONSerializable, Hashable {

    override fun writeToJSON(): JSONObject {
        // Resolves the lazily created parser before serializing
        builtInParserComponent.q5.value as CubicBezierEasingParser
        return CubicBezierEasingParser.serialize(
            builtInParsingContext,
            this
        )
    }

    private var hash: Int?=null

    /**
     * The first call computes the hash and stores it in the field, and later calls return that
     * stored value. Because the parts are added, order does not matter: swapping the x1 and y1
     * Expressions gives the same hash.
     */
    override fun hash(): Int {
        hash?.let { return it }

        val result =
            CubicBezierEasing::class
                .hashCode() +
                    interpolator.hashCode() +
                    x1.hashCode() +
                    y1.hashCode() +
                    x2.hashCode() +
                    y2.hashCode()
        hash = result
        return result
    }

    companion object {

        val INTERPOLATOR_DEFAULT_VALUE: Expression<EasingType> = Expression.constant(EasingType.EASE_IN_OUT)
        val X1_DEFAULT_VALUE: Expression<Double> = Expression.constant(1.0)
        val Y1_DEFAULT_VALUE: Expression<Double> = Expression.constant(1.0)
        val X2_DEFAULT_VALUE: Expression<Double> = Expression.constant(1.0)
        val Y2_DEFAULT_VALUE: Expression<Double> = Expression.constant(1.0)

    }


}
