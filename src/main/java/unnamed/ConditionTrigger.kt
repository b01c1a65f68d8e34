/*
 * Describes a trigger as a list of actions plus an enabled flag and a mode, each held as an
 * expression. hash() sums the parts once and caches the result in _hash, and writeToJSON uses the
 * b9 serializer. matches compares two triggers after evaluating their expressions with separate
 * resolvers.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

public class ConditionTrigger(
    @JvmField public val actions: List<Configurable>,
    @JvmField public val enabled: Expression<Boolean>,
    @JvmField public val tag: Expression<TriggerMode>,
) : JSONSerializable,
    Hashable {
    @JvmField public var _hash: Int? = null

    public override fun hash(): Int {
        val hashValue = this._hash
        if (hashValue != null) return hashValue
        val hash = ConditionTrigger::class.hashCode()
        // Summing action hashes makes the result independent of action order.
        val fold = actions.sumOf { configurable -> configurable.hash() }
        val result = tag.hashCode() + (enabled.hashCode() + (hash + fold))
        this._hash = result
        return result
    }

    override fun writeToJSON(): JSONObject =
        (builtInParserComponent.b9.value as ConditionTriggerSerializer)
            .serialize(builtInParsingContext, this)

    public fun matches(
        other: ConditionTrigger?,
        resolver: ExpressionResolver,
        otherResolver: ExpressionResolver,
    ): Boolean {
        // A null other or a different action count fails at once, before any expression is
        // evaluated.
        if (other == null || actions.size != other.actions.size) {
            return false
        }

        // Actions are compared pairwise by position; the first mismatch ends the check.
        actions.forEachIndexed { index, action ->
            if (!action.matches(other.actions[index], resolver, otherResolver)) {
                return false
            }
        }

        // Enabled values are compared with equals, and mode values by reference.
        return enabled.evaluate(resolver) == other.enabled.evaluate(otherResolver) &&
            tag.evaluate(resolver) === other.tag.evaluate(otherResolver)
    }

    public companion object {
        init {
            // The default mode expression is built but not kept
            Expression.constant(TriggerMode.ON_CONDITION)
        }
    }
}
