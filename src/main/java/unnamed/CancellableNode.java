/*
 * A handle stored in a shared flow's slot buffer. When disposed under the flow's lock, it clears
 * its own slot and lets the flow trim its tail.
 */
package unnamed;

public final class CancellableNode implements DisposableHandle {
    public final SharedFlowImpl buffer;
    public final long index;
    public final Object value;
    public final CancellableWaiter waiter;

    public CancellableNode(SharedFlowImpl flow, long index, Object obj, CancellableWaiter waiter) {
        super();
        this.buffer = flow;
        this.index = index;
        this.value = obj;
        this.waiter = waiter;
    }

    @Override
    public final void dispose() {
        SharedFlowImpl flow = this.buffer;
        synchronized(flow) {
            // An index below the head has already been consumed, so there is nothing to clear.
            if(this.index < flow.getHead()) {
                return;
            }

            Object[] slots = flow.slots;
            // The index is masked by length - 1, which assumes a power-of-two ring. If a different
            // value now occupies the slot, this node was replaced and disposal does nothing.
            if(slots[((int)this.index) & slots.length - 1] != this) {
                return;
            }

            ListFactory.setBufferAt(slots, this.index, ListFactory.NO_VALUE);
            flow.cleanupTailLocked();
        }
    }
}
