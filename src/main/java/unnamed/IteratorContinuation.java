/*
 * Resumes a suspended iteration: it stores the resume value, sets the top bit of state, and calls
 * DebugFlags.iterate again with itself.
 */
package unnamed;

import java.util.Iterator;

import kotlin.coroutines.Continuation;

public final class IteratorContinuation extends BaseContinuation {
    public int label;
    public Object value;
    public int state;
    public Iterator iterator;
    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return DebugFlags.iterate(this);
    }

    public IteratorContinuation(Continuation continuation) {
        super(continuation);
    }
}
