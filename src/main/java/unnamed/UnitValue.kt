/*
 * Pairs a DimensionUnit expression with a Long value expression. It writes both to JSON under
 * "unit" and "value" and can compare itself with another instance after resolving each side with
 * its own resolver. hash() is computed once and kept in hashCache.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.internal.parser.JsonExpressionParser
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.ParsingContext
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext

import org.json.JSONObject

class UnitValue(
    /**
     * A fixed length unit to be applied to the expression value.
     */
    @JvmField val unit: Expression<DimensionUnit>,
    /**
     * An expression with the value.
     */
    @JvmField val value: Expression<Long>,
) : JSONSerializable, Hashable {
    @JvmField
    var hashCache: Int? = null

    /**
     * Compares resolved values rather than the expressions themselves, with resolver for this side
     * and resolver2 for other; a null other gives false.
     */
    fun equalsResolved(other: UnitValue?, resolver: ExpressionResolver, resolver2: ExpressionResolver): Boolean =
        if (other == null) {
            false
        } else {
            unit.evaluate(resolver) == other.unit.evaluate(resolver2) &&
            value.evaluate(resolver).toLong() == other.value.evaluate(resolver2).toLong()
        }

    override fun hash(): Int {
        hashCache?.let { return it }
        // Sums the class hash and both expressions' hashCode; the fields are val, so the cached
        // value stays valid unless hashCache is set from outside.
        val intValue = UnitValue::class.hashCode() + unit.hashCode() + value.hashCode()
        hashCache = intValue
        return intValue
    }

    override fun writeToJSON(): JSONObject {
        getBuiltInParserComponent().V6.value
        val builtInParsingContext: ParsingContext = getBuiltInParsingContext()
        val json = JSONObject()
        // unit is converted with JsonTemplates.unitToString, while value is written without a
        // converter.
        JsonExpressionParser.writeExpression(builtInParsingContext, json, "unit", unit, JsonTemplates.unitToString)
        JsonExpressionParser.writeExpression(builtInParsingContext, json, "value", value)
        return json
    }

    companion object {
        init {
            Expression.constant(DimensionUnit.DP)
        }
    }
}
