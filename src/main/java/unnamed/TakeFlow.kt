/*
 * Collects upstream through a counting collector bounded by limit, and treats a FlowAbortException
 * that carries this call's own checkpoint object as normal completion.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TakeFlow<T>(private val upstream: Flow<T>, private val limit: Int) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        val checkpoint = Any()
        try {
            upstream.collect(EveryNthCollector(RetryCounter(0), limit, collector, checkpoint))
        } catch (e: FlowAbortException) {
            if (e.owner !== checkpoint) throw e
        }
    }
}
