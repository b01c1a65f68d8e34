/*
 * Models one animation as expression-valued properties, optional item and keyframe lists and a
 * transition. The first hash() call computes a hash and caches it. writeToJSON passes the whole
 * object to a shared serializer taken from the built-in parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext

import org.json.JSONObject

class AnimationDefinition(
        override val items: List<DivItem>?,
        override val direction: Expression<EasingMode>,
        override val duration: Expression<Long>,
        override val keyframes: List<DivItem>?,
        val easing: Expression<EasingType>,
        override val id: String,
        override val startDelay: Expression<Long>,
        override val transition: DivEasing,
        override val repeatCount: Expression<Long>,
        val startValue: Expression<Double>?,
        val tag: String
) : JSONSerializable, Hashable, DivSerializable {

    /**
     * Cache for hash(). It stays null until the first call, and later calls return it unchanged,
     * so it only stays correct while the properties it reads stay the same.
     */
    var _hash: Int? = null

    override fun hash(): Int {
        val hash = _hash
        if (hash != null) {
            return hash
        }
        // Parts are summed with wrapping Int arithmetic. List entries add their own hash(), so the
        // order of entries within a list does not change the result, and a null list adds 0, just
        // like a list whose item hashes sum to 0.
        var result = (((((AnimationDefinition::class.hashCode() +(items?.sumOf { it.hash() }?:0)) + direction.hashCode()) + duration.hashCode()) + (keyframes?.sumOf { it.hash() }?:0)) + easing.hashCode()) + id.hashCode()
        result += startDelay.hashCode()
        result += transition.hash()
        result += repeatCount.hashCode()
        result += startValue?.hashCode()?: 0
        result += tag.hashCode()
        _hash = result
        return result
    }

    override fun writeToJSON(): JSONObject {
        // The cast throws ClassCastException if the value is not an AnimationJsonSerializer.
        return (builtInParserComponent.e5.value as AnimationJsonSerializer).serialize(builtInParsingContext, this)
    }

    internal companion object {

        private val DIRECTION_DEFAULT_VALUE = Expression.constant(EasingMode.NORMAL)

        private val DURATION_DEFAULT_VALUE = Expression.constant(1L)

        private val EASING_DEFAULT_VALUE = Expression.constant(EasingType.LINEAR)

        private val REPEAT_COUNT_DEFAULT_VALUE = Expression.constant(0L)
    }
}
