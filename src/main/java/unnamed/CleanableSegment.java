/*
 * A linked-list segment that packs two counters into one atomic int. The upper 16 bits count
 * pointers to the segment, and the lower bits count cleaned slots. A segment counts as removed
 * once the value equals getMaxSlots(), meaning no pointers remain and every slot is cleaned, and
 * it has a successor. tryIncPointers refuses to pin such a segment, and releasePointer reports
 * when the last pointer leaves one.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;

public abstract class CleanableSegment extends LinkedListNode implements NotCompleted {
    public static final AtomicIntegerFieldUpdater UPDATER = AtomicIntegerFieldUpdater.newUpdater(CleanableSegment.class,
            "cleanedAndPointers$volatile");
    public final long index;
    private volatile int cleanedAndPointers$volatile;

    public CleanableSegment(long index, CleanableSegment prev, int pointers) {
        super(prev);
        this.index = index;
        // Example: 2 initial pointers store 0x20000, with 0 slots cleaned.
        this.cleanedAndPointers$volatile = pointers << 16;
    }

    public abstract void onCancellation(int slot, CoroutineContext context);

    public abstract int getMaxSlots();

    @Override
    public final boolean isRemoved() {
        return CleanableSegment.UPDATER.get(this) == this.getMaxSlots() && this.getNext() != null;
    }

    public final boolean releasePointer() {
        // Subtracting 65536 drops one pointer. A true result means the segment has just become
        // removable.
        return CleanableSegment.UPDATER.addAndGet(this, -65536) == this.getMaxSlots() && this.getNext() != null;
    }

    public final void onSlotCleaned() {
        // The segment unlinks itself only if no pointers remain at that moment; otherwise
        // releasePointer reports it later.
        if(CleanableSegment.UPDATER.incrementAndGet(this) == this.getMaxSlots()) {
            this.remove();
        }
    }

    public final boolean tryIncPointers() {
        int current;
        do {
            current = CleanableSegment.UPDATER.get(this);
            if(current == this.getMaxSlots() && this.getNext() != null) {
                return false;
            }
        }
        while(!CleanableSegment.UPDATER.compareAndSet(this, current, current + 0x10000));
        return true;
    }
}
