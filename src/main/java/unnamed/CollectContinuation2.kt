/*
 * Keeps a SourceFlow collect call's state across suspensions: a step label plus a saved flow,
 * collector and reference cell, and each resumption re-enters collect.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class CollectContinuation2(
    private val f: SourceFlow,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null

    var label = 0

    var `L$0`: SourceFlow? = null

    var `L$1`: FlowCollector<*>? = null

    var `L$2`: Ref.ObjectRef<*>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit but keeps the lower step bits, so label 1 becomes Int.MIN_VALUE + 1.
        this.label = this.label or Int.MIN_VALUE

        return f.collect(null, this)
    }
}
