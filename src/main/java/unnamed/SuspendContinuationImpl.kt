/*
 * Continuation that stores the resumed result, sets the sign bit of labelBits and re-enters
 * withTimeoutOrNull with itself as the continuation.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

class SuspendContinuationImpl(
    completion: Continuation<Any?>?
) : BaseContinuation(completion) {
    var stateHolder: Ref.ObjectRef<*>? = null
    var result: Any? = null
    var labelBits: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.labelBits = this.labelBits or Int.MIN_VALUE
        return withTimeoutOrNull(0L, null, this)
    }
}
