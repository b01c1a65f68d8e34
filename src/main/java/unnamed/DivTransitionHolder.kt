/*
 * Describes a transition with optional appear and disappear parts, several expressions, a mode, an
 * optional pivot and an optional item list. equalsResolved compares two instances by the values
 * their expressions evaluate to, each side under its own resolver, and hands nested parts to their
 * own equalsResolved. hash() sums member hashes once and caches the total.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext

import org.json.JSONObject

class DivTransitionHolder(
    val appearAnimation: ResourceKeys?,
    val disappearAnimation: ResourceKeys?,
    val startAlpha: Expression<String>?,
    val endAlpha: Expression<Boolean>,
    val interpolator: ContentBlock,
    val duration: Expression<Long>,
    val transitionId: String,
    val transitionValue: TransitionMode,
    val pivot: Border?,
    val startDelay: Expression<*>,
    val items: List<TransitionItem>?,
    ) : JSONSerializable, Hashable {

    /**
     * A nullable nested part matches only when both sides are null or both compare equal. The &&
     * chain short-circuits, so evaluation stops at the first difference found.
     */
    fun equalsResolved(
        other: DivTransitionHolder?, resolver: ExpressionResolver,
        otherResolver: ExpressionResolver
    ): Boolean {
        if (other == null) return false
        if (!((appearAnimation?.equalsResolved(other.appearAnimation, resolver, otherResolver)
                ?: (other.appearAnimation == null)) &&
            (disappearAnimation?.equalsResolved(
                other.disappearAnimation,
                resolver, otherResolver
            ) ?: (other.disappearAnimation == null)) &&
            startAlpha?.evaluate(resolver) == other.startAlpha?.evaluate(otherResolver) &&
            endAlpha.evaluate(resolver) == other.endAlpha.evaluate(otherResolver) &&
            interpolator.equalsResolved(other.interpolator, resolver, otherResolver) &&
            duration.evaluate(resolver) == other.duration.evaluate(otherResolver) &&
            (transitionId == other.transitionId))
        ) return false

        // Both transition values must be of the same kind
        val otherTransitionValue = other.transitionValue
        // This when has no else yet is used as an expression, so these two branches cover every
        // TransitionMode.
        val otherModeValue: Any? = when (otherTransitionValue) {
            is PrimaryTransitionMode -> otherTransitionValue.value
            is SecondaryTransitionMode -> otherTransitionValue.value
        }
        // Only the kind is compared: the class of this side's mode is matched against the class of
        // the other side's inner value, and the inner values themselves are never compared. A
        // primary mode against a secondary one returns false.
        val sameMode = when (transitionValue) {
            is PrimaryTransitionMode -> otherModeValue is PrimaryModeValue
            is SecondaryTransitionMode -> otherModeValue is SecondaryModeValue
        }
        if (!sameMode) return false

        if (!((pivot?.equalsResolved(other.pivot, resolver, otherResolver) ?: (other.pivot == null)) &&
            startDelay.evaluate(resolver) == other.startDelay.evaluate(otherResolver))
        ) return false

        if (items != null) {
            val otherItems = other.items
            // Item lists must both be null, or have equal sizes and match pairwise in order. So
            // [a, b] against [b, a] fails unless each position's pair matches.
            return if (otherItems == null || items.size != otherItems.size) {
                false
            } else {
                items.withIndex().all { (index, item) ->
                    item.equalsResolved(otherItems[index], resolver, otherResolver)
                }
            }
        }
        return other.items == null
    }

    private var cachedHash: Int? = null

    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.V8.value.serialize(
            builtInParsingContext,
            this
        )
    }

    /**
     * Absent nullable parts add 0, and items add the sum of their hashes. Reordered item lists
     * therefore hash alike, even though equalsResolved treats them as different.
     */
    override fun hash(): Int {
        cachedHash?.let {
            return it
        }
        var result = this::class.hashCode()
        result += appearAnimation?.hash() ?: 0
        result += disappearAnimation?.hash() ?: 0
        result += startAlpha?.hashCode() ?: 0
        result += endAlpha.hashCode()
        result += interpolator.hash()
        result += duration.hashCode()
        result += transitionId.hashCode()
        result += transitionValue.hash()
        result += pivot?.hash() ?: 0
        result += startDelay.hashCode()
        result += items?.sumOf { it.hash() } ?: 0
        cachedHash = result
        return result
    }

    companion object {

        val DEFAULT_END_ALPHA = Expression.constant(true)

        val DEFAULT_DURATION: Expression<Long> =
            Expression.constant(5000L)

    }
}
