/*
 * Reads one property of a captured SimpleBasePlayer.State lazily through a Guava Supplier, with
 * the property chosen by selector.
 */
package unnamed;

import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.common.base.Supplier;

public final class StatePropertySupplier implements Supplier{
    public final int selector;
    public final SimpleBasePlayer.State state;
    public StatePropertySupplier(SimpleBasePlayer.State state, int selector) {
        this.selector = selector;
        this.state = state;
    }

    @Override
    public final Object get() {
        int selector = this.selector;
        SimpleBasePlayer.State state = this.state;
        // Selectors 0 to 5 each map to their own static accessor. Selector 6 and every other
        // value, negatives included, go to e. Each get recomputes from the same state object.
        switch (selector) {
            case 0:
                return SimpleBasePlayer.r(state);
            case 1:
                return SimpleBasePlayer.O(state);
            case 2:
                return SimpleBasePlayer.l(state);
            case 3:
                return SimpleBasePlayer.B(state);
            case 4:
                return SimpleBasePlayer.c0(state);
            case 5:
                return SimpleBasePlayer.M(state);
            default:
                return SimpleBasePlayer.e(state);

        }
    }
}
