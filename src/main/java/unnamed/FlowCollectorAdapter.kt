package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that stores the first value accepted by [action] in [holder] and aborts the flow.
 */
class FlowCollectorAdapter(
    private val action: suspend (Any?) -> Boolean,
    private val holder: Ref.ObjectRef<Any>,
    private val mode: Int
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        if (action(value)) {
            holder.element = value
            // This stops upstream emission after the first accepted value. The collector's caller
            // must catch FlowAbortException.
            throw FlowAbortException(this)
        }
    }
}
