/*
 * Collects items in one of two modes set by the constructor. The no-argument form leaves items
 * null until insertSorted or addAll fills it with OrderedItem entries, kept in ascending
 * key.order. The sized form starts with a list for add and addSpread. toString prints sorted
 * entries one per line, and gives Object's text in the sized mode.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/* kind 0: list of items kept sorted by order; kind 1: spread builder */
public final class OrderedBuffer {
    /**
     * Null in the sorted mode until the first insert, so add and addSpread need the sized
     * constructor or an earlier insert.
     */
    public ArrayList items;
    public final int kind;

    public OrderedBuffer() {
        this.kind = 0;
        this.items = null;
    }

    public OrderedBuffer(int i) {
        this.kind = 1;
        this.items = new ArrayList(i);
    }

    /**
     * Inserts before the first entry whose order is strictly greater, so equal orders keep their
     * arrival order. With orders 1, 3, 3, a new 3 lands at index 3 and a new 2 at index 1. Each
     * insert scans the list linearly.
     */
    public final void insertSorted(OrderedItem orderedItem) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        int i = 0;
        while (true) {
            int size = this.items.size();
            ArrayList arrayList = this.items;
            if (i < size) {
                if (((OrderedItem) arrayList.get(i)).key.order > orderedItem.key.order) {
                    this.items.add(i, orderedItem);
                    return;
                }
                i++;
            } else {
                arrayList.add(orderedItem);
                return;
            }
        }
    }

    public final void add(Object obj) {
        this.items.add(obj);
    }

    public final void addAll(OrderedBuffer orderedBuffer) {
        if (orderedBuffer.items != null) {
            if (this.items == null) {
                // Sized to the source when this buffer has no list yet; a source with a null list
                // adds nothing.
                this.items = new ArrayList(orderedBuffer.items.size());
            }
            for (OrderedItem orderedItem : (ArrayList<OrderedItem>) orderedBuffer.items) {
                insertSorted(orderedItem);
            }
        }
    }

    public final void addSpread(Object obj) {
        Collection collection;
        ArrayList arrayList = this.items;
        if (obj != null) {
            if (obj instanceof Object[]) {
                Object[] objArr = (Object[]) obj;
                // An empty array returns early without changing the list.
                if (objArr.length > 0) {
                    arrayList.ensureCapacity(arrayList.size() + objArr.length);
                    Collections.addAll(arrayList, objArr);
                    return;
                }
                return;
            }
            // A Collection is appended with one addAll call, while plain Iterables and Iterators
            // are drained one element at a time.
            if (obj instanceof Collection) {
                collection = (Collection) obj;
            } else {
                if (obj instanceof Iterable) {
                    Iterator it = ((Iterable) obj).iterator();
                    while (it.hasNext()) {
                        arrayList.add(it.next());
                    }
                    return;
                }
                if (obj instanceof Iterator) {
                    Iterator it2 = (Iterator) obj;
                    while (it2.hasNext()) {
                        arrayList.add(it2.next());
                    }
                    return;
                }
                // Any other non-null type is reported rather than added; a null argument is
                // ignored.
                Logger2.reportUnsupported(obj.getClass(), "Don't know how to spread ");
                return;
            }
            arrayList.addAll(collection);
        }
    }

    public final String toString() {
        switch (this.kind) {
            case 0:
                if (this.items == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                Iterator it = this.items.iterator();
                while (it.hasNext()) {
                    sb.append(((OrderedItem) it.next()).toString());
                    sb.append('\n');
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
