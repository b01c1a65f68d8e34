/*
 * On resume, stores the result, sets the sign bit of label and calls EveryNthCollector.emit again,
 * passing null and itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class EmitContinuation extends BaseContinuation {

    public final EveryNthCollector owner;

    public Object result;
    public int label;

    public EmitContinuation(EveryNthCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object x) {
        this.result = x;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
