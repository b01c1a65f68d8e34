package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * A read-only {@link StateFlow} view of a {@link MutableStateFlow}.
 */
public final class StateFlowDelegate implements StateFlow, FlowMarker, BufferFusible {
    public final StateFlow delegate;

    public StateFlowDelegate(MutableStateFlow mutableState, ScopeHandle scope) {
        this.delegate = mutableState;
    }

    // A drop-oldest buffer of at most one element (or the default buffer) changes nothing for a state flow
    @Override
    public final Flow fuse(CoroutineContext context, int capacity, OverflowPolicy onBufferOverflow) {
        return ((capacity < 0 || capacity >= 2) && capacity != -2) ||
                onBufferOverflow != OverflowPolicy.DROP_OLDEST
                ? ListFactory.fuseFlow(this, context, capacity, onBufferOverflow)
                : this;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        return delegate.collect(flowCollector, continuation);
    }

    @Override
    public final Object getValue() {
        return delegate.getValue();
    }
}
