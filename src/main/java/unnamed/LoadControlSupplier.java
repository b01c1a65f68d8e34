/*
 * Supplier whose get result depends on the variant fixed at construction. Variant 0 passes the
 * target to ExoPlayer.Builder.u and variant 1 to ExoPlayer.Builder.a; any other value reads the
 * target as an AtomicBoolean and returns its boxed value.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.common.base.Supplier;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoadControlSupplier
implements Supplier {
    public final int variant;
    public final Object target;

    /**
     * The target's type must match the variant, or get throws ClassCastException.
     */
    public LoadControlSupplier(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            default: {
                return ((AtomicBoolean)this.target).get();
            }
            case 0: {
                return ExoPlayer.Builder.u((LoadControl)this.target);
            }
            case 1: 
        }
        return ExoPlayer.Builder.a((LoadControl)this.target);
    }
}
