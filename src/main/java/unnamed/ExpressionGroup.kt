/*
 * Groups seven expressions, six Long values (two optional) and a DimensionUnit, and compares or
 * hashes them without tying a resolver to the object. equalsResolved evaluates both sides, each
 * against its own resolver. hash() sums the expressions' hash codes once and caches the result,
 * and writeToJSON defers to the shared built-in serializer. The four-argument constructor sets
 * secondary and quinary to null and septenary to a DP constant.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class ExpressionGroup(
    val primary: Expression<Long>,
    val secondary: Expression<Long>?,
    val tertiary: Expression<Long>,
    val quaternary: Expression<Long>,
    val quinary: Expression<Long>?,
    val senary: Expression<Long>,
    val septenary: Expression<DimensionUnit>,
) : JSONSerializable, Hashable {

    constructor(
        primary: Expression<Long>,
        tertiary: Expression<Long>,
        quaternary: Expression<Long>,
        senary: Expression<Long>,
    ) : this(
        primary = primary,
        secondary = null,
        tertiary = tertiary,
        quaternary = quaternary,
        quinary = null,
        senary = senary,
        septenary = DEFAULT_UNIT,
    )

    override fun writeToJSON(): JSONObject =
        builtInParserComponent.Y2.value.serialize(builtInParsingContext, this)

    /**
     * Two groups are equal only when every pair of fields resolves to equal values. An optional
     * field that is null on one side compares as null, so null against null matches while null
     * against any evaluated value fails. Evaluation runs left to right and stops at the first
     * mismatch, so differing primary values leave the rest unevaluated.
     */
    fun equalsResolved(
        other: ExpressionGroup?,
        resolver: ExpressionResolver,
        otherResolver: ExpressionResolver,
    ): Boolean {
        if (other == null) {
            return false
        }
        if (primary.evaluate(resolver) != other.primary.evaluate(otherResolver) ||
            secondary?.evaluate(resolver) != other.secondary?.evaluate(otherResolver) ||
            tertiary.evaluate(resolver) != other.tertiary.evaluate(otherResolver) ||
            quaternary.evaluate(resolver) != other.quaternary.evaluate(otherResolver) ||
            quinary?.evaluate(resolver) != other.quinary?.evaluate(otherResolver) ||
            senary.evaluate(resolver) != other.senary.evaluate(otherResolver) ||
            septenary.evaluate(resolver) != other.septenary.evaluate(otherResolver)
        ) {
            return false
        }
        return true
    }

    /**
     * Filled on the first hash() call and never cleared, which fixes the hash for the object's
     * lifetime since every field is val. It is not synchronized, so concurrent first calls may
     * each compute the same sum.
     */
    private var cachedHash: Int? = null

    override fun hash(): Int {
        val hash = cachedHash
        if (hash != null) {
            return hash
        }
        // The hash depends on the expressions' hashCode, not on resolved values, so two groups
        // equal under equalsResolved may hash differently. The class hashCode is added as a seed,
        // and Int addition wraps on overflow rather than throwing.
        var result = primary.hashCode() + ExpressionGroup::class.hashCode()
        val secondaryHash = secondary?.hashCode() ?: 0
        val quinaryHash = quinary?.hashCode() ?: 0
        result += secondaryHash + tertiary.hashCode() + quaternary.hashCode() + quinaryHash + senary.hashCode() + septenary.hashCode()
        cachedHash = result
        return result
    }

    private companion object {
        init {
            Expression.constant(0L)
            Expression.constant(0L)
            Expression.constant(0L)
            Expression.constant(0L)
        }

        /**
         * Shared default for septenary, so every group made by the short constructor holds this
         * same constant instance.
         */
        val DEFAULT_UNIT: Expression<DimensionUnit> = Expression.constant(DimensionUnit.DP)
    }
}
