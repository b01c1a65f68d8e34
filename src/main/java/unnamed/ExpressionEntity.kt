/*
 * Holds an entity whose duration and enabled flag are expressions, with an optional nested child,
 * an action and a transition. hash() adds the class hash to each part's hash and caches the sum.
 * equalsResolved compares two entities by evaluating each side's expressions with its own
 * resolver, and recurses into the nested parts. writeToJSON hands the entity to a serializer taken
 * from the built-in parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext

import org.json.JSONObject

class ExpressionEntity(
    val duration: Expression<Long>?,
    val child: NestedEntity?,
    val enabled: Expression<Boolean>,
    val action: ActionEntity?,
    val transition: SizeUnitValue?
) : JSONSerializable, Hashable {

    /**
     * The cache is never cleared, so it stays correct only because every field is a val.
     */
    var hashCache: Int? = null

    override fun hash(): Int {
        val result = hashCache
        if (result != null) {
            return result
        }
        // Expressions are hashed by hashCode rather than by evaluated value, and each null part
        // adds 0.
        var entityClassHash = ExpressionEntity::class.hashCode() + (duration?.hashCode() ?: 0)
        val childHash = if (child != null) child.hash() else 0
        entityClassHash += childHash
        entityClassHash += enabled.hashCode()
        val actionHash = if (action != null) action.hash() else 0
        entityClassHash += actionHash
        val transitionHash = transition?.hash() ?: 0
        entityClassHash += transitionHash
        hashCache = entityClassHash
        return entityClassHash
    }

    fun equalsResolved(
        other: ExpressionEntity?,
        thisResolver: ExpressionResolver,
        otherResolver: ExpressionResolver
    ): Boolean {
        if (other == null) return false
        val duration1 = duration?.evaluate(thisResolver)
        val duration2 = other.duration?.evaluate(otherResolver)
        if (duration1 != duration2) return false
        val otherChild = other.child
        val thisChild = child
        // When this child is null, the two are equal only if the other child is also null. The
        // action and transition checks below follow the same rule.
        if (if (thisChild != null) !thisChild.equalsResolved(otherChild, thisResolver, otherResolver) else otherChild != null) return false
        val thisEnabled = enabled.evaluate(thisResolver)
        val otherEnabled = other.enabled.evaluate(otherResolver)
        if (thisEnabled != otherEnabled) return false
        val otherAction = other.action
        val thisAction = action
        if (if (thisAction != null) !thisAction.isEqualTo(otherAction, thisResolver, otherResolver) else otherAction != null) return false
        val otherTransition = other.transition
        val thisTransition = transition
        return if (thisTransition != null) thisTransition.isEquivalentTo(otherTransition, thisResolver, otherResolver) else otherTransition == null
    }

    override fun writeToJSON(): JSONObject {
        val context = getBuiltInParsingContext()
        val component = getBuiltInParserComponent()
        // The cast throws if the component's value is not an EntityJsonSerializer.
        return (component.L1.value as EntityJsonSerializer).serialize(context, this)
    }

    companion object {
        private val ENABLED_DEFAULT: Expression<Boolean> = Expression.constant(false)
    }
}
