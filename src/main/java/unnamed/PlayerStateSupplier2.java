/*
 * Defers one of three SimpleBasePlayer static calls on a captured state and index until get is
 * called, with kind choosing the call.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;

import com.google.common.base.Supplier;

public final class PlayerStateSupplier2 implements Supplier {
    public final int kind;
    public final SimpleBasePlayer.State state;
    public final int index;

    public PlayerStateSupplier2(SimpleBasePlayer.State state, int index, int kind) {
        this.kind = kind;
        this.state = state;
        this.index = index;
    }

    /**
     * Kind 0 calls w, kind 1 calls O, and any other value calls u, each with the same state and
     * index.
     */
    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return SimpleBasePlayer.w(state, index);
            case 1:
                return SimpleBasePlayer.O(state, index);
            default:
                return SimpleBasePlayer.u(state, index);
        }
    }
}
