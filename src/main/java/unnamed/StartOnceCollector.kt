/*
 * Acts as a FlowCollector whose emit behaviour depends on kind, and casts state to a different
 * type for each kind. Kind 0 forwards values and stores any thrown error in an ObjectRef before
 * rethrowing it. Kind 1 drops values until a RetryCounter reaches 1. Kind 2 forwards transformed
 * values. Any other kind treats the value as an index and emits START once, the first time that
 * index is above 0, using a BooleanRef flag.
 */
package unnamed

import java.io.Serializable

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

class StartOnceCollector(
    val state: Serializable,
    val collector: FlowCollector<Any?>,
    val kind: Int
) : FlowCollector<Any?> {

    /**
     * Takes the same arguments in a swapped order.
     */
    constructor(collector: FlowCollector<Any?>, state: Serializable, kind: Int) : this(state, collector, kind)

    suspend fun emitStartOnce(index: Int) {
        if (index > 0) {
            val started = state as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                collector.emit(CollectorStartEvent.START)
            }
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                try {
                    collector.emit(value)
                } catch (e: Throwable) {
                    @Suppress("UNCHECKED_CAST")
                    (state as Ref.ObjectRef<Throwable?>).element = e
                    throw e
                }
            }
            1 -> {
                val state = state as RetryCounter
                // Each dropped value adds one to count. Once count is at least 1, values pass
                // through.
                if (state.count >= 1) {
                    collector.emit(value)
                } else {
                    state.count = state.count + 1
                }
            }
            2 -> {
                val transform = state as SuspendTransform<Any?, Any?>
                collector.emit(transform(value))
            }
            else -> emitStartOnce((value as Number).toInt())
        }
    }
}
