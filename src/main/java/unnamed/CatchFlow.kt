/*
 * Wraps a flow so that a completion block runs after collection: with the thrown cause when the
 * source fails, or with null once it finishes normally.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CatchFlow<T>(val sourceFlow: Flow<T>, val block: suspend FlowCollector<T>.(Throwable?) -> Unit) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            sourceFlow.collect(collector)
        } catch (throwable: Throwable) {
            // on failure the action runs with the cause, then the failure is rethrown
            FailedCollector(throwable).invokeWithCause(block, throwable)
            throw throwable
        }
        // On success the block can emit more values, so it gets a collector bound to the current
        // coroutine context, and that collector is released in finally even if the block throws.
        val checkedCollector = CheckedFlowCollector(collector, coroutineContext)
        try {
            checkedCollector.block(null)
        } finally {
            checkedCollector.releaseIntercepted()
        }
    }
}
