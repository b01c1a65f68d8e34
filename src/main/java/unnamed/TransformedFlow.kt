/*
 * Mode 0 emits value first, then collects upstream through a GuardedFlowCollector that holds a
 * reference seeded with value, along with the transform. Any other mode treats value as a second
 * flow and combines it with upstream via FlowCombiner inside a coroutineScope, with the transform
 * wrapped as a CoroutineLambda.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformedFlow(
    val value: Any?,
    val upstream: Flow<*>,
    val transform: Function3<*, *, *, *>,
    val mode: Int
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        if (mode == 0) {
            collector.emit(value)
            val ref = Ref.ObjectRef<Any?>()
            ref.element = value
            (upstream as ObservableFlow).collect(
                GuardedFlowCollector(ref, transform as com.appodeal.ads.regulator.q, collector)
            )
        } else {
            val flows = arrayOf(value as Flow<*>, upstream)
            val lambda = CoroutineLambda(transform, null, 3)
            coroutineScope(FlowCombiner(flows, lambda, collector, null))
        }
    }
}
