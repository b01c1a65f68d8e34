/*
 * Bundles six expression-valued animation parameters: easing, X and Y scale, alpha, rotation and
 * clipping. Its hash is computed on the first request and then reused, and its JSON form comes
 * from the shared parser component rather than from code here. The private companion constants
 * hold fallback values: EASE_IN_OUT for easing, 1.0 for both scales, alpha and rotation, and false
 * for clipping.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class AnimationSettings(
    val easing: Expression<EasingType?>,
    val scaleX: Expression<Double?>,
    val scaleY: Expression<Double?>,
    val alpha: Expression<Double?>,
    val rotation: Expression<Double?>,
    val clipped: Expression<Boolean?>
) : JSONSerializable, Hashable {

    /**
     * Null until hash() first runs; after that, hash() returns this value without recomputing it.
     */
    private var cachedHash: Int? = null

    override fun hash(): Int {
        // Adds the class hash to each field's hash; Int addition wraps on overflow, so the total
        // may be negative.
        return cachedHash ?: run {
            (AnimationSettings::class.hashCode() +
                    easing.hashCode() +
                    scaleX.hashCode() +
                    scaleY.hashCode() +
                    alpha.hashCode() +
                    rotation.hashCode() +
                    clipped.hashCode()).also { cachedHash = it }
        }
    }

    /**
     * Serialization is delegated to the shared parser component with the built-in parsing context;
     * this class builds no JSON itself.
     */
    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.n5
            .value
            .serialize(builtInParsingContext, this)
    }

    companion object {
        private val DEFAULT_EASING: Expression<EasingType> = Expression.constant(EasingType.EASE_IN_OUT)
        private val DEFAULT_SCALE_X: Expression<Double> = Expression.constant(1.0)
        private val DEFAULT_SCALE_Y: Expression<Double> = Expression.constant(1.0)
        private val DEFAULT_ALPHA: Expression<Double> = Expression.constant(1.0)
        private val DEFAULT_ROTATION: Expression<Double> = Expression.constant(1.0)
        private val DEFAULT_CLIPPED: Expression<Boolean> = Expression.constant(false)
    }

}
