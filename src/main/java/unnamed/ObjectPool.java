/*
 * Pool of PoolSlot objects created by a subclass, guarded by the pool's own lock. acquire finds a
 * slot that accepts allocation, doubling the array when every slot is in use. release frees the
 * slot and resumes any continuations the slot returns. The number of slots in use is mirrored to a
 * FlowSource that getFlow creates on first request; that flow receives +1 and -1 updates outside
 * the lock.
 */
package unnamed;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class ObjectPool {
    public PoolSlot[] items;
    /**
     * Number of slots currently allocated; it decides when the array grows.
     */
    public int usedCount;
    /**
     * Index where the next scan starts. It is reset to 0 whenever the pool becomes empty.
     */
    public int cursor;
    public FlowSource flow;

    public abstract PoolSlot[] createSlots();

    public abstract PoolSlot createSlot();

    public final PoolSlot acquire() {
        PoolSlot slot;
        FlowSource flowSource;
        synchronized (this) {
            PoolSlot[] slots = this.items;
            if (slots == null) {
                slots = createSlots();
                this.items = slots;
            } else if (this.usedCount >= slots.length) {
                // Doubling leaves empty entries: with 4 busy slots the array grows to 8, and the
                // scan reaches the null entry at index 4, where a new slot is created.
                PoolSlot[] newItems = Arrays.copyOf(slots, slots.length * 2);
                this.items = newItems;
                slots = newItems;
            }
            int length = slots.length;
            int i = this.cursor;
            // Scan from the cursor, wrapping around, until a slot can be allocated
            do {
                slot = slots[i];
                if (slot == null) {
                    slot = createSlot();
                    slots[i] = slot;
                }
                i++;
                if (i >= length) {
                    i = 0;
                }
            } while (!slot.tryAllocate(this));
            // The next acquire starts just after the slot taken here, wrapping to 0 at the end of
            // the array.
            this.cursor = i;
            this.usedCount++;
            flowSource = this.flow;
        }
        // The flow is updated after the lock is released, so its collectors do not run while the
        // pool is locked.
        if (flowSource != null) {
            flowSource.increment(1);
        }
        return slot;
    }

    public final FlowSource getFlow() {
        FlowSource MutableSharedFlow;
        synchronized (this) {
            MutableSharedFlow = this.flow;
            if (MutableSharedFlow == null) {
                int i = this.usedCount;
                MutableSharedFlow = new FlowSource(1, Integer.MAX_VALUE, OverflowPolicy.DROP_OLDEST);
                // Starts from the current count, so a flow created late still shows how many slots
                // are in use.
                MutableSharedFlow.setValue(i);
                this.flow = MutableSharedFlow;
            }
        }
        return MutableSharedFlow;
    }

    public final void release(PoolSlot slot) {
        FlowSource flowSource;
        Continuation[] continuationArr;
        synchronized (this) {
            int i2 = this.usedCount - 1;
            this.usedCount = i2;
            flowSource = this.flow;
            if (i2 == 0) {
                this.cursor = 0;
            }
            // free returns the continuations waiting on this slot. They are resumed after the lock
            // is released, and null entries are skipped.
            continuationArr = slot.free(this);
        }
        for (Continuation continuation : continuationArr) {
            if (continuation != null) {
                continuation.resumeWith(Unit.INSTANCE);
            }
        }
        if (flowSource != null) {
            flowSource.increment(-1);
        }
    }
}
