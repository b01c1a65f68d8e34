/*
 * Holds resumption state for a suspended rl1.collect call; invokeSuspend stores the resumed value,
 * sets the top bit of stateBits and calls owner.collect again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class CollectContinuation3 extends lt {
    public final rl1 owner;
    public Object result;
    public Object sourceFlow;
    public int stateBits;

    public CollectContinuation3(rl1 owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
