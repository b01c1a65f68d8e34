/*
 * A shadow-like value object whose properties are Expressions, compared by their evaluated values
 * and hashed by the expression objects themselves. isEquivalent evaluates each side with its own
 * resolver, so two objects built from different expressions count as equal when they resolve to
 * the same values. hash() adds the class hash to each field's hash and caches the sum in
 * cachedHash. writeToJSON hands serialization to a built-in parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class DivShadow2(
    @JvmField
    val offset: Description?,
    @JvmField
    val alignmentHorizontal: Expression<ContentAlignment>,
    @JvmField
    val color: DpSizeValue,
    @JvmField
    val alignmentVertical: Expression<Direction>,
    @JvmField
    val visible: Expression<Boolean>,
    @JvmField
    val blur: Expression<Long>,
    @JvmField
    val alpha: Expression<Int>?,
    @JvmField
    val blendMode: Expression<BlendMode2>,
    @JvmField
    val text: Expression<*>,
    @JvmField
    val shadowColor: DpSizeValue,
) : JSONSerializable, Hashable {
    /**
     * Null means the hash has not been computed yet. It is filled on the first hash() call and
     * returned unchanged afterwards.
     */
    @JvmField
    var cachedHash: Int? = null

    /**
     * Each side is evaluated with its own resolver: this object with resolver, and other with
     * otherResolver.
     */
    fun isEquivalent(other: DivShadow2?, resolver: ExpressionResolver, otherResolver: ExpressionResolver): Boolean {
        if (other == null) return false
        // Offsets match when both are null, or when both are present with equal evaluated values
        // and equal units. If only one is null, they do not match.
        if(offset != null) {
            if(other.offset == null) return false
            if(offset.value?.evaluate(resolver) != other.offset.value?.evaluate(otherResolver)
                || offset.unit != other.offset.unit) return false
        } else if(other.offset != null) return false
        // For alpha, a null expression evaluates to null. So two null alphas match, while a null
        // alpha matches a present one only if that one evaluates to null.
        if(alignmentHorizontal.evaluate(resolver) != other.alignmentHorizontal.evaluate(otherResolver)
            || !color.isSameValue(other.color, resolver, otherResolver)
            || alignmentVertical.evaluate(resolver) != other.alignmentVertical.evaluate(otherResolver)
            || visible.evaluate(resolver) != other.visible.evaluate(otherResolver)
            || blur.evaluate(resolver) != other.blur.evaluate(otherResolver)
            || alpha?.evaluate(resolver) != other.alpha?.evaluate(otherResolver)
            || blendMode.evaluate(resolver) != other.blendMode.evaluate(otherResolver)
            || text.evaluate(resolver) != other.text.evaluate(otherResolver)
            || !shadowColor.isSameValue(other.shadowColor, resolver, otherResolver)) return false
        return true
    }

    /**
     * Uses the hashCode of the Expression objects, not their resolved values, so two objects that
     * isEquivalent calls equal can still hash differently. Int addition wraps on overflow, and a
     * null offset or alpha adds 0.
     */
    override fun hash(): Int {
        val cached = cachedHash
        if(cached != null) return cached
        var hash = DivShadow2::class.hashCode()
        hash += offset?.hash() ?: 0
        hash += alignmentHorizontal.hashCode()
        hash += color.hash()
        hash += alignmentVertical.hashCode()
        hash += visible.hashCode()
        hash += blur.hashCode()
        hash += alpha?.hashCode() ?: 0
        hash += blendMode.hashCode()
        hash += text.hashCode()
        hash += shadowColor.hash()
        cachedHash = hash
        return hash
    }

    /**
     * Serializes through the shared built-in parsing context instead of writing the fields here.
     */
    override fun writeToJSON(): JSONObject =
        builtInParserComponent.A8.value.serialize(builtInParsingContext, this)

    private companion object {
        // Default expressions are built when the class loads but are not kept.
        init {
            Expression.constant(ContentAlignment.CENTER)
            DpSizeValue.DEFAULT_UNIT
            Expression.constant(20L)
            Expression.constant(Direction.NORMAL)
            Expression.constant(false)
            Expression.constant(BlendMode2.SOURCE_IN)
            DpSizeValue.DEFAULT_UNIT
            Expression.constant(20L)
        }
    }
}
