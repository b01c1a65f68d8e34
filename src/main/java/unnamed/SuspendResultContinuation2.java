/*
 * Continuation that keeps the progress of ErrorCallback.execute across a suspension. When resumed,
 * it re-enters execute with this object and a placeholder index of 0.
 */
package unnamed;

public final class SuspendResultContinuation2 extends BaseContinuation {
    /**
     * Together with savedCallback, holds execute's values while it is suspended.
     */
    public int savedIndex;
    public ErrorCallback savedCallback;
    public final ErrorCallback owner;
    public Object result;
    /**
     * Resume point; e.g. 1 becomes -2147483647 once the sign bit is set on resume, so the low bits
     * are kept.
     */
    public int label;

    public SuspendResultContinuation2(ErrorCallback errorCallback, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = errorCallback;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Marks the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(0, this);
    }
}
