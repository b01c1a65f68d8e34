/*
 * Continuation whose invokeSuspend stores the resumed result, sets the top bit of label and
 * re-enters CoroutineHelpers.suspendResult with itself.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

class SuspendResultContinuation(continuation: Continuation<Any?>?) : ContinuationBase(continuation) {
    @JvmField
    var objectRef: Ref.ObjectRef<Any?>? = null

    @JvmField
    var entry: ResultEntry? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return CoroutineHelpers.suspendResult(null, this)
    }
}
