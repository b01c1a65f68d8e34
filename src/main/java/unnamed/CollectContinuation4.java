/*
 * Continuation used by DelegatingDeferred.awaitAndRun. On resume it stores the result, sets the
 * sign bit of label and calls awaitAndRun again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class CollectContinuation4 extends BaseContinuation {
    public final DelegatingDeferred owner;
    public Object result;
    public int label;

    public CollectContinuation4(DelegatingDeferred delegate, Continuation continuation) {
        super(continuation);
        this.owner = delegate;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitAndRun(this);
    }
}
