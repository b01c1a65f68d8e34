/*
 * Models a fade transition as duration, easing and start-delay expressions, and caches a hash
 * summed from the class and fields. JSON output goes through a serializer taken from the shared
 * parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

internal class FadeTransition(
    val duration: Expression<Long>,
    val interpolator: Expression<EasingType>,
    val startDelay: Expression<Long>

) : JSONSerializable, Hashable {

    /**
     * Filled on the first hash() call and returned on every later call; the fields are vals, so
     * the cached value stays valid.
     */
    private var cachedHash: Int? = null

    override fun hash(): Int {
        cachedHash?.let { return it }
        // Because the parts are added, swapping the duration and startDelay expressions gives the
        // same sum, so equal hashes do not prove equal transitions.
        val result = this::class.hashCode() + duration.hashCode() + interpolator.hashCode() + startDelay.hashCode()
        cachedHash = result
        return result
    }

    override fun writeToJSON(): JSONObject {
        return (builtInParserComponent.O1.value as FadeTransitionJsonSerializer).serialize(
            builtInParsingContext,
            this
        )
    }

    companion object {
        private val DEFAULT_DURATION = Expression.constant(200L)
        private val DEFAULT_INTERPOLATOR = Expression.constant(EasingType.EASE_IN_OUT)
        private val DEFAULT_START_DELAY = Expression.constant(0L)

    }
}
