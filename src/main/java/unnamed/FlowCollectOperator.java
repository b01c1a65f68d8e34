/*
 * Passes collection straight through to the upstream Flow, while ContextPreservingFlow carries the
 * capacity, overflow policy and context. fuse builds a new operator with the new settings around
 * the same upstream.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowCollectOperator extends ContextPreservingFlow {
    public FlowCollectOperator(Flow flow, CoroutineContext coroutineContext, int i, OverflowPolicy policy, int i2) {
        // Bits of i2 pick defaults: 2 uses EmptyContext, 4 uses capacity -3, and 8 uses SUSPEND.
        // With i2 = 14 all three arguments are ignored; with 0, none are.
        super((i2 & 4) != 0 ? -3 : i, (i2 & 8) != 0 ? OverflowPolicy.SUSPEND : policy, (i2 & 2) != 0 ? EmptyContext.INSTANCE : coroutineContext, flow);
    }

    @Override
    public final Object collectInternal(FlowCollector collector, Continuation continuation) {
        Object collect = this.flow.collect(collector, continuation);
        // The suspension marker must be passed back unchanged so the caller suspends; any other
        // return is reported as Unit.
        return collect == CoroutineMarkers.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
    }

    @Override
    public final BufferedFlowBase fuse(CoroutineContext coroutineContext, int i, OverflowPolicy policy) {
        return new FlowCollectOperator(i, policy, coroutineContext, this.flow);
    }

    @Override
    public final Flow getUpstream() {
        return this.flow;
    }

    public FlowCollectOperator(int i, OverflowPolicy policy, CoroutineContext coroutineContext, Flow flow) {
        super(i, policy, coroutineContext, flow);
    }
}
