/*
 * Holds a unit expression and a numeric value expression, and supports comparison across two
 * resolvers, a cached hash and JSON serialization.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.internal.parser.JsonExpressionParser
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class ExpressionPair(
    val unit: Expression<DimensionUnit>,
    val value: Expression<Number>
) : JSONSerializable, Hashable {

    private var _hash: Int? = null

    /**
     * Each side is evaluated with its own resolver, and numbers are compared as Double, so an Int
     * 16 and a Double 16.0 count as equal.
     */
    fun equalsWith(other: ExpressionPair?, oldResolver: ExpressionResolver, newResolver: ExpressionResolver): Boolean {
        if (other == null) return false
        return unit.evaluate(oldResolver) == other.unit.evaluate(newResolver) &&
                value.evaluate(oldResolver).toDouble() == other.value.evaluate(newResolver).toDouble()
    }

    override fun hash(): Int {
        // The hash is the class hash plus both expression hashes, computed on the first call and
        // reused from _hash after that.
        _hash?.let { return it }
        
        var result = ExpressionPair::class.hashCode()
        result += unit.hashCode()
        result += value.hashCode()
        _hash = result
        return result
    }

    override fun writeToJSON(): JSONObject {
        val parser = builtInParserComponent.M2.value
        val context = builtInParsingContext
        val json = JSONObject()
        
        // The unit is written under "unit" through JsonTemplates.unitToString, and the value is
        // written under "value" without a converter.
        JsonExpressionParser.writeExpression(context, json, "unit", unit, JsonTemplates.unitToString)
        JsonExpressionParser.writeExpression(context, json, "value", value)
        
        return json
    }

    companion object {
        private val DEFAULT_UNIT = Expression.constant(DimensionUnit.DP)
    }
}
