/*
 * Bundles two boolean expressions, a list of TextInputPattern children and an id, and offers a
 * cached hash and JSON output. The JSON comes from the q3 serializer of the built-in parser
 * component. The hash folds in the children by summing each child's own hash(), so reordering the
 * children gives the same value.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext

import org.json.JSONObject

class ElementData(
    val enabled: Expression<Boolean>,
    val condition: Expression<Boolean>,
    val children: List<TextInputPattern>,
    override val id: String,
) : JSONSerializable, Hashable, Identifiable {
    /**
     * Null until the first hash() call, then returned as is.
     */
    private var cachedHash: Int? = null

    override fun hash(): Int {
        val precomputed = this.cachedHash
        if (precomputed != null) return precomputed
        var result = ElementData::class.hashCode()
        this.enabled.hashCode().let { result += it }
        this.condition.hashCode().let { result += it }
        // An empty children list adds 0 here, so the result then depends only on the class, both
        // expressions and the id.
        val precomputed2 = this.children.sumOf { it.hash() }
        result += precomputed2
        val combined = result + this.id.hashCode()
        this.cachedHash = combined
        return combined
    }

    override fun writeToJSON(): JSONObject {
        return getBuiltInParserComponent().q3.value.serialize(
            getBuiltInParsingContext(),
            this
        )
    }

    companion object {
        /**
         * Constant false default for enabled.
         */
        private val ENABLED_DEFAULT_VALUE: Expression<Boolean> = Expression.constant(false)
    }
}
