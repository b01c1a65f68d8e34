/*
 * Continuation that keeps the state of ByteCountListener.awaitCall across a suspension. On resume
 * it stores the result and calls awaitCall again with null arguments and this object, whose saved
 * input, saved output and label carry the call's state.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class SuspendingContinuation extends BaseContinuation {
    public CallInput savedInput;
    public CallOutput savedOutput;
    public Object result;
    public int label;

    public SuspendingContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Marks the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        return ByteCountListener.awaitCall(null, null, this);
    }
}
