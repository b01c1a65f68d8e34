/*
 * Immutable transition settings, namely an optional alpha pair, duration, edge, interpolator and
 * start delay. The class computes and memoizes a structural hash and writes itself to JSON through
 * TransitionDataSerializer from the built-in parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class TransitionData(alpha: ExpressionPair?, duration: Expression<Long>, edge: Expression<AlignmentVertical>, interpolator: Expression<EasingType>, startDelay: Expression<Long>) :
    JSONSerializable,
    Hashable {
    val alpha: ExpressionPair? = alpha
    val duration: Expression<Long> = duration
    val edge: Expression<AlignmentVertical> = edge
    val interpolator: Expression<EasingType> = interpolator
    val startDelay: Expression<Long> = startDelay
    /**
     * Memo for hash(). It is null until the first call, and because it is a public var, resetting
     * it to null forces the next call to recompute.
     */
    var hashCache: Int? = null

    companion object {
        init {
            Expression.constant(200L)
            Expression.constant(AlignmentVertical.BOTTOM)
            Expression.constant(EasingType.EASE_IN_OUT)
            Expression.constant(0L)
        }
    }

    /**
     * Later calls return the first computed value. Because every field is a val, that value stays
     * consistent with the fields unless hashCache is changed from outside.
     */
    override fun hash(): Int {
        val num: Int
        val cached = hashCache
        if (cached != null) {
            return cached
        }
        val classHash = TransitionData::class.hashCode()
        val expressionPair = alpha
        val alphaHash = if (expressionPair != null) expressionPair.hash() else 0
        // The value is a plain Int sum that wraps on overflow, and a null alpha adds 0. For
        // example, hashes 1, 2, 3 and 4 with a class hash of 10 and no alpha give 20.
        num = duration.hashCode() + edge.hashCode() + interpolator.hashCode() + startDelay.hashCode() + classHash + alphaHash
        hashCache = num
        return num
    }

    override fun writeToJSON(): JSONObject {
        // The lazy value is cast to TransitionDataSerializer, so a value of another type throws
        // ClassCastException here.
        val serializer = builtInParserComponent.b7.value as TransitionDataSerializer
        return serializer.serialize(builtInParsingContext, this)
    }
}
