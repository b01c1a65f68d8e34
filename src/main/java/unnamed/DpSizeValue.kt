/*
 * Models a size as a height expression plus a unit expression, which defaults to DP when only the
 * height is given. isSameValue compares content by resolving each side with its own resolver. hash
 * gives a structural hash that is computed once and then cached. JSON output goes through
 * DpSizeValueParser.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class DpSizeValue(
    width: Expression<DimensionUnit>,
    height: Expression<Long>
) : JSONSerializable, Hashable {
    constructor(height: Expression<Long>) : this(DEFAULT_UNIT, height)

    val height: Expression<Long> = height
    override fun hash(): Int {
        // Later calls return the stored value; width and height are vals, so the inputs to the sum
        // stay fixed.
        cachedHash?.let { return it }
        val h = DpSizeValue::class.hashCode() + this@DpSizeValue.width.hashCode() + this@DpSizeValue.height.hashCode()
        this@DpSizeValue.cachedHash = h
        return h
    }

    fun isSameValue(other: DpSizeValue?, resolver: ExpressionResolver, otherResolver: ExpressionResolver): Boolean {
        return other != null && this@DpSizeValue.width.evaluate(resolver) == other.width.evaluate(otherResolver) && this@DpSizeValue.height.evaluate(resolver) == other.height.evaluate(otherResolver)
    }
    val width: Expression<DimensionUnit> = width

    var cachedHash: Int? = null
    companion object {
        @JvmField
        val DEFAULT_UNIT: Expression<DimensionUnit> = Expression.constant(DimensionUnit.DP)
    }
    override fun writeToJSON(): JSONObject {
        return (builtInParserComponent.w3.value as DpSizeValueParser).serialize(builtInParsingContext, this)
    }
}
