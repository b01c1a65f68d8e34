/*
 * Wraps a source flow so that collection errors go to a handler. In mode 0, the source is
 * collected through collectCatching, and any throwable it returns is passed to the handler
 * together with the collector. Any other mode collects a SharedFlowSource through a
 * StartOnceCollector.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ErrorHandlingFlow(
    private val source: Flow<Any?>,
    private val exceptionHandler: ExceptionHandler,
    private val mode: Int
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (this.mode) {
            0 -> {
                // A null result from collectCatching means the source completed without error, so
                // the handler is not called.
                val ex = collectCatching(this.source, collector) ?: return
                (this.exceptionHandler as suspend (FlowCollector<Any?>, Throwable) -> Any?).invoke(collector, ex)
            }
            else -> {
                // This mode requires exceptionHandler to be a SuspendTransform and source to be a
                // SharedFlowSource; if either is not, the cast throws ClassCastException.
                val startOnceCollector = StartOnceCollector(collector, this.exceptionHandler as SuspendTransform, 2)
                (this.source as SharedFlowSource).collect(startOnceCollector)
            }
        }
    }
}
