/*
 * Stands in for one frame of a ContinuationStack. It borrows its coroutine context from the
 * nearest other continuation on the stack and reports caller frames by walking down the stack. On
 * resumption it passes a failure to the stack's root, or otherwise tells the stack to proceed.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

class ContinuationFrame(
    val stack: ContinuationStack
) : Continuation<Any?>, CoroutineStackFrame {

    override val context: CoroutineContext
        get() {
            val continuations = stack.continuations
            var index = stack.topIndex
            // Searches from topIndex downward, skipping this frame and empty slots. If nothing
            // remains it throws "Not started".
            val top = continuations[index]
            if (top !== this && top != null) return top.context
            index--
            while (index >= 0) {
                val continuation = continuations[index]
                index--
                if (continuation !== this && continuation != null) return continuation.context
            }
            error("Not started")
        }

    /**
     * Cursor for callerFrame. Int.MIN_VALUE means the walk has not started, and the cursor resets
     * to that value once the walk passes index 0.
     */
    var frameIndex = Int.MIN_VALUE

    override val callerFrame: CoroutineStackFrame?
        get() {
            var cur: Continuation<*>? = CoroutineDebugProbes.fallbackFrame
            // Each call returns the entry at frameIndex and moves down one. With topIndex 2, calls
            // give slots 2, 1 and 0, then null and a reset. An empty slot or a failed read returns
            // the fallback frame without moving.
            if (frameIndex == Int.MIN_VALUE) frameIndex = stack.topIndex
            if (frameIndex < 0) {
                frameIndex = Int.MIN_VALUE
                cur = null
            } else {
                try {
                    val continuation = stack.continuations[frameIndex]
                    if (continuation != null) {
                        frameIndex--
                        cur = continuation
                    }
                } catch (t: Throwable) {
                    // the fallback frame is reported instead
                }
            }
            return cur as? CoroutineStackFrame
        }

    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: Result<Any?>) {
        if (result.isFailure) {
            stack.resumeRoot(Result.failure(result.exceptionOrNull()!!))
            return
        }
        stack.proceed(false)
    }
}
