/*
 * Pairs a Long key expression with an optional list of items and an optional list of Int ids, and
 * compares such lists by resolved values. equalsResolved checks the key first, then the items
 * pairwise, then the evaluated id lists. hash() sums the key hash, each item's own hash() and the
 * ids hash, and caches the result. Serialization defers to the shared built-in serializer.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionList
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class KeyedExpressionList(
    val key: com.yandex.div.json.expressions.Expression<Long>,
    val items: kotlin.collections.List<ExpressionItem>?,
    val ids: ExpressionList<Int>?,
) : JSONSerializable, Hashable {

    override fun writeToJSON(): JSONObject =
        builtInParserComponent.P4.value.serialize(builtInParsingContext, this)

    /**
     * Each side resolves with its own resolver, so the same data evaluated under different
     * variables can compare unequal.
     */
    fun equalsResolved(
        other: KeyedExpressionList?,
        resolver: ExpressionResolver,
        otherResolver: ExpressionResolver,
    ): Boolean {
        if (other == null) {
            return false
        }
        val otherIds = other.ids
        if (key.evaluate(resolver) != other.key.evaluate(otherResolver)) {
            return false
        }
        val otherItems = other.items
        // Items must be both null or both present with the same size. Order matters, because index
        // i is matched only with index i and compared by intValue, then doubleValue.
        if (items != null) {
            if (otherItems == null || items.size != otherItems.size) {
                return false
            }
            var index = 0
            val size = items.size
            while (index < size) {
                val otherItem = otherItems[index]
                val item = items[index]
                if (otherItem == null) {
                    return false
                }
                if (item.intValue.evaluate(resolver) != otherItem.intValue.evaluate(otherResolver)) {
                    return false
                }
                if (item.doubleValue.evaluate(resolver) != otherItem.doubleValue.evaluate(otherResolver).toDouble()) {
                    return false
                }
                index++
            }
        } else if (otherItems != null) {
            return false
        }
        // If this ids is null, or evaluates to null, the lists are equal only when the other ids
        // is null. If it evaluates to a list, the other ids must be present and evaluate to a list
        // with the same size and elements. For example, [1,2] against [1,2] gives true, while
        // [1,2] against [2,1] gives false.
        if (ids != null) {
            val values = ids.evaluate(resolver)
            if (values != null) {
                if (otherIds != null) {
                    val otherValues = otherIds.evaluate(otherResolver)
                    if (otherValues != null) {
                        if (values.size != otherValues.size) {
                            return false
                        }
                        var valueIndex = 0
                        val valueCount = values.size
                        while (valueIndex < valueCount) {
                            if (values[valueIndex] != otherValues[valueIndex]) {
                                return false
                            }
                            valueIndex++
                        }
                        return true
                    }
                }
                return false
            }
            return otherIds == null
        }
        return otherIds == null
    }

    private var cachedHash: kotlin.Int? = null

    override fun hash(): kotlin.Int {
        val hash = cachedHash
        if (hash != null) {
            return hash
        }
        // Items contribute through their own hash() and ids through hashCode(). Because addition
        // ignores order, [a,b] and [b,a] hash alike while equalsResolved treats them as different.
        val baseHash = key.hashCode() + KeyedExpressionList::class.hashCode()
        var itemsHash = 0
        items?.forEach { item ->
            itemsHash += item.hash()
        }
        var result = baseHash + itemsHash
        result += ids?.hashCode() ?: 0
        cachedHash = result
        return result
    }

    private companion object {
        init {
            Expression.constant(0L)
        }
    }
}
