/*
 * A Supplier that defers a player-state computation at a given speed. It chooses among three
 * SimpleBasePlayer implementations by kind.
 */
package unnamed;

import com.google.common.base.Supplier;

import io.bidmachine.media3.common.SimpleBasePlayer;

public final class PlayerStateSupplier implements Supplier {
    public final int kind;
    public final Object state;
    public final float speed;

    public PlayerStateSupplier(Object state, float speed, int kind) {
        this.kind = kind;
        this.state = state;
        this.speed = speed;
    }

    @Override
    public final Object get() {
        // Kind 0 uses the bidmachine media3 class and kind 1 the ExoPlayer 2 class; any other kind
        // uses androidx media3. state must match the chosen class, or the cast throws.
        switch(this.kind) {
            case 0: {
                return SimpleBasePlayer.d(((SimpleBasePlayer.State)this.state), this.speed);
            }
            case 1: {
                return com.google.android.exoplayer2.SimpleBasePlayer.a(((com.google.android.exoplayer2.SimpleBasePlayer.State)this.state), this.speed);
            }
        }

        return androidx.media3.common.SimpleBasePlayer.b0(((androidx.media3.common.SimpleBasePlayer.State)this.state), this.speed);
    }
}
