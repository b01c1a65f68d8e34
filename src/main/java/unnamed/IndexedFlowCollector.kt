/*
 * Wraps each value collected from one flow with this collector's fixed index and sends the result
 * into a shared channel, where it waits while the channel is full.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class IndexedFlowCollector(
    val upstream: SendChannel<IndexedValue<Any?>>,
    val index: Int
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val wrapped = IndexedValue(index, value)
        upstream.send(wrapped)
        // Give other coroutines a chance to run
        yield()
    }

}
