/*
 * Holds five settings (four expressions and a BorderTemplate), serializes itself through the
 * built-in parser component, and computes its hash once and reuses it. The companion supplies
 * defaults such as alpha 0.8 and duration 1.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext

import org.json.JSONObject

class DivExpressionHolder(
    val alpha: Expression<Double>,
    val visibility: Expression<Boolean>,
    val enabled: Expression<Boolean>,
    val duration: Expression<Long>,
    val animationTemplate: BorderTemplate,
) : JSONSerializable, Hashable {

    /**
     * Filled by the first hash() call and returned on every later call, since all constructor
     * properties are vals.
     */
    private var cachedHash: Int? = null

    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.l8.value.serialize(
            builtInParsingContext,
            this
        )
    }

    override fun hash(): Int {
        cachedHash?.let {
            return it
        }
        // The hash is a plain sum, so field order does not affect it. For example, swapping the
        // visibility and enabled expressions gives the same result.
        var result = this::class.hashCode()
        result += alpha.hashCode()
        result += visibility.hashCode()
        result += enabled.hashCode()
        result += duration.hashCode()
        result += animationTemplate.hash()
        cachedHash = result
        return result
    }

    companion object {

        val DEFAULT_ALPHA = Expression.constant(0.8)

        val DEFAULT_VISIBILITY: Expression<Boolean> =
            Expression.constant(false)

        val DEFAULT_ENABLED: Expression<Boolean> =
            Expression.constant(true)

        val DEFAULT_TRANSITION = BorderTemplate

        val DEFAULT_DURATION: Expression<Long> =
            Expression.constant(1L)

    }
}
