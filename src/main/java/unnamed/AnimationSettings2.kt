/*
 * Holds four expression-valued animation parameters and offers three ways to compare or export
 * them. isEqualTo evaluates each side's expressions with that side's own resolver, so two
 * instances built from different expression objects can still compare equal. hash instead sums the
 * hashCodes of the expression objects themselves, not their evaluated values, and caches the sum.
 * writeToJSON hands the instance to the serializer held by the built-in parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext

import org.json.JSONObject

class AnimationSettings2(
    val alpha: Expression<Double>,
    val duration: Expression<Long>,
    val interpolator: Expression<EasingType>,
    val startDelay: Expression<Long>,
) : JSONSerializable, Hashable {
    /**
     * Stays null until hash() first runs; after that the stored sum is returned without
     * recomputing, since the four fields are read-only references.
     */
    private var cachedHash: Int? = null

    fun isEqualTo(
        other: AnimationSettings2?,
        resolver: ExpressionResolver,
        otherResolver: ExpressionResolver
    ): Boolean {
        if (other == null) return false
        // The && chain stops at the first differing field, so if alpha differs, duration,
        // interpolator and startDelay are never evaluated; a null other returns false before any
        // evaluation.
        return this.alpha.evaluate(resolver).toDouble() == other.alpha.evaluate(otherResolver).toDouble() && this.duration.evaluate(resolver)
            .toLong() == other.duration.evaluate(otherResolver).toLong() && this.interpolator.evaluate(resolver) == other.interpolator.evaluate(otherResolver) && this.startDelay.evaluate(resolver)
            .toLong() == other.startDelay.evaluate(otherResolver).toLong()
    }

    override fun hash(): Int {
        val precomputed = this.cachedHash
        if (precomputed != null) return precomputed
        // The hash starts from the class's hashCode and adds each field's hashCode; addition makes
        // field order irrelevant, and Int overflow wraps silently.
        val result = AnimationSettings2::class.hashCode()
        val precomputed2 = result + this.alpha.hashCode()
        val precomputed3 = precomputed2 + this.duration.hashCode()
        val precomputed4 = precomputed3 + this.interpolator.hashCode()
        val combined = precomputed4 + this.startDelay.hashCode()
        this.cachedHash = combined
        return combined
    }

    override fun writeToJSON(): JSONObject {
        return getBuiltInParserComponent().e3.value.serialize(
            getBuiltInParsingContext(),
            this
        )
    }

    companion object {
        /**
         * Constant defaults: alpha 0.0, duration 200, interpolator EASE_IN_OUT and start delay 0.
         */
        private val ALPHA_DEFAULT_VALUE: Expression<Double> = Expression.constant(0.0)
        private val DURATION_DEFAULT_VALUE: Expression<Long> = Expression.constant(200L)
        private val INTERPOLATOR_DEFAULT_VALUE: Expression<EasingType> = Expression.constant(EasingType.EASE_IN_OUT)
        private val START_DELAY_DEFAULT_VALUE: Expression<Long> = Expression.constant(0L)
    }
}
