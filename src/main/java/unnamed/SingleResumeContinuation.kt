/*
 * Wraps a continuation so that it can be resumed only once, and lets the suspending caller learn
 * whether the result arrived before it suspended. A single volatile result slot moves between
 * states by compare-and-set. It starts as UNDECIDED. If resumeWith comes first, it stores a value
 * or failure there. If getOrThrow comes first, it sets COROUTINE_SUSPENDED, and a later resumeWith
 * sets RESUMED and forwards the result to the delegate. All other continuation calls pass straight
 * to the delegate.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

class SingleResumeContinuation<T>(private val delegate: Continuation<T>, result: ContinuationState) :
    Continuation<T> by delegate,
    CoroutineStackFrame {

    /**
     * Called by the suspending code after it starts its work: returns the stored value, throws a
     * stored failure, or returns COROUTINE_SUSPENDED to signal that the delegate will be resumed
     * later.
     */
    fun getOrThrow(): Any? {
        var result = this.result
        if (result === ContinuationState.UNDECIDED) {
            if (RESULT_UPDATER.compareAndSet(this, ContinuationState.UNDECIDED, ContinuationState.COROUTINE_SUSPENDED)) {
                return ContinuationState.COROUTINE_SUSPENDED
            }
            // The compare-and-set lost to resumeWith, so a value or failure is now stored; read it
            // again.
            result = this.result
        }
        // RESUMED means the result has already gone to the delegate, so this caller still reports
        // suspension.
        if (result === ContinuationState.RESUMED) {
            return ContinuationState.COROUTINE_SUSPENDED
        }
        if (result is FailedResult) {
            throw result.exception
        }
        return result
    }

    override val callerFrame: CoroutineStackFrame?
        get() = delegate as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: Result<T>) {
        // stored unwrapped: the value itself, or a failure wrapper
        val rawResult: Any? = result.getOrElse { FailedResult(it) }
        // A failed compare-and-set means the other side changed the state first; re-read it and
        // decide again.
        while (true) { // lock-free loop
            val currentResult = this.result
            if (currentResult === ContinuationState.UNDECIDED) {
                if (RESULT_UPDATER.compareAndSet(this, ContinuationState.UNDECIDED, rawResult)) return
            } else if (currentResult === ContinuationState.COROUTINE_SUSPENDED) {
                if (RESULT_UPDATER.compareAndSet(this, ContinuationState.COROUTINE_SUSPENDED, ContinuationState.RESUMED)) {
                    delegate.resumeWith(result)
                    return
                }
            } else {
                // A stored value or RESUMED means a resume has already happened, so a second
                // resume throws.
                throw IllegalStateException("Already resumed")
            }
        }
    }

    override fun toString(): String = "SafeContinuation for $delegate"

    /**
     * Must keep the name result and a reference type: RESULT_UPDATER finds the field by that name
     * through reflection, and newUpdater throws if it is missing.
     */
    @Volatile
    private var result: Any? = result

    private companion object {
        private val RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            SingleResumeContinuation::class.java,
            Any::class.java,
            "result"
        )
    }
}
