/*
 * An animation description in the div layout model. It can compute a cached structural hash and
 * serialize itself to JSON with the built-in serializer. hash sums the hashes of every field,
 * including each item in both item lists, and stores the total so later calls return it
 * immediately.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext
import org.json.JSONObject

class DivAnimationModel(
    override val items: List<DivItem>?,
    override val direction: Expression<*>,
    override val duration: Expression<*>,
    override val secondaryItems: List<DivItem>?,
    val startDelay: Expression<*>,
    override val id: String,
    override val interpolator: Expression<*>,
    override val extra: DivEasing,
    override val endDelay: Expression<*>,
    val repeatCount: Expression<*>?,
    val tag: String
) : JSONSerializable, Hashable, DivSerializable {

    /**
     * Null until the first hash call. After that, the stored value is returned without
     * recomputing.
     */
    var cachedHash: Int? = null

    override fun hash(): Int {
        cachedHash?.let { return it }

        val typeHash = DivAnimationModel::class.hashCode()

        // Items are summed, so order does not matter: [a, b] and [b, a] give the same total. A
        // null list counts as 0, the same as an empty one.
        val itemsHash = items?.let { list ->
            var sum = 0
            for (item in list) sum += item.hash()
            sum
        } ?: 0

        val secondaryHash = secondaryItems?.let { list ->
            var sum = 0
            for (item in list) sum += item.hash()
            sum
        } ?: 0

        // Integer additions wrap on overflow instead of failing. A null repeatCount adds 0.
        val result = typeHash +
            itemsHash +
            direction.hashCode() +
            duration.hashCode() +
            secondaryHash +
            startDelay.hashCode() +
            id.hashCode() +
            interpolator.hashCode() +
            extra.hash() +
            endDelay.hashCode() +
            (repeatCount?.hashCode() ?: 0) +
            tag.hashCode()

        cachedHash = result
        return result
    }

    /**
     * The component's lazily held value is cast to DivAnimationSerializer. A ClassCastException
     * follows if it is any other type.
     */
    override fun writeToJSON(): JSONObject =
        (getBuiltInParserComponent().j2.value as DivAnimationSerializer).serialize(
            getBuiltInParsingContext(),
            this
        )

    companion object {
        private val DEFAULT_EASING_MODE = Expression.constant(EasingMode.NORMAL)

        private val DEFAULT_EASING_TYPE = Expression.constant(EasingType.LINEAR)

        private val DEFAULT_LONG_ONE = Expression.constant(1L)

        private val DEFAULT_LONG_ZERO = Expression.constant(0L)
    }
}
