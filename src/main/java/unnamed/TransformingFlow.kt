/*
 * A flow that passes each upstream value to a TransformingCollector, along with the transform and
 * a last-value holder.
 */
package unnamed

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformingFlow(
    val transform: (Any?, Any?) -> Any?,
    val upstream: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(downstream: FlowCollector<Any?>) {
        // Each collect call gets a fresh holder that starts at Timeout.EMPTY.
        val lastValue = Ref.ObjectRef<Any?>().apply { element = Timeout.EMPTY }
        upstream.collect(TransformingCollector(this, lastValue, downstream))
    }
}
