package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlowOperator(
    val upstream: Flow<Any?>,
    val action: suspend (Any?) -> Any?,
    val kind: Int
) : Flow<Any?> {

    // Runs the action before collecting the upstream flow
    constructor(
        action: suspend (Any?) -> Any?,
        upstream: Flow<Any?>
    ) : this(upstream, action, 0)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> {
                // Run the action on a safe collector, then collect upstream
                val producer = CollectorHolder(
                    collector,
                    coroutineContext
                )
                // If the action throws, the holder is still released but upstream is never
                // collected.
                try {
                    action(producer)
                } finally {
                    producer.releaseIntercepted()
                }
                upstream.collect(collector)
            }
            1 -> {
                // Collect upstream through a guarded collector sharing a flag
                val skip = Ref.BooleanRef()
                upstream.collect(
                    GuardedFlowCollector(
                        skip,
                        collector,
                        action
                    )
                )
            }
            2 -> {
                // Collect until the collector aborts the flow
                val tw = FilteringCollector({ action(it) as Boolean }, collector)
                try {
                    upstream.collect(tw)
                } catch (e: FlowAbortException) {
                    // Only an abort raised for this collector ends collection quietly, after
                    // checking the coroutine was not cancelled; aborts owned by other collectors
                    // propagate.
                    if (e.owner !== tw) throw e
                    coroutineContext.ensureActive()
                }
            }
            else -> {
                // Collect upstream through a wrapping collector
                val op = FilteringCollector(collector) { action(it); true }
                upstream.collect(op)
            }
        }
    }
}
