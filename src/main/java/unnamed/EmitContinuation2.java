/*
 * Continuation frame for EmittingCollector.emit: on resumption it saves the incoming result, sets
 * the sign bit of label and calls emit again with a null value and itself, so emit can carry on
 * from this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class EmitContinuation2 extends BaseContinuation {
    public EmittingCollector savedCollector;
    public int label;
    public Object result;
    public final EmittingCollector collector;

    public EmitContinuation2(EmittingCollector o, Continuation continuation) {
        super(continuation);
        this.collector = o;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
