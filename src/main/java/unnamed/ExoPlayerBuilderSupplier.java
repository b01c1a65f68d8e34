/*
 * Supplier that passes the stored MediaSource.Factory to one of four static ExoPlayer.Builder
 * helpers, chosen by the selector given at construction. Every get call repeats that call and
 * returns its result.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.common.base.Supplier;

public final class ExoPlayerBuilderSupplier implements Supplier {
    public final MediaSource.Factory $factory;
    public final int $selector;

    public ExoPlayerBuilderSupplier(MediaSource.Factory factory, int selector) {
        this.$selector = selector;
        this.$factory = factory;
    }

    public final Object get() {
        switch ($selector) {
            case 0:
                return ExoPlayer.Builder.r($factory);
            case 1:
                return ExoPlayer.Builder.c($factory);
            case 2:
                return ExoPlayer.Builder.e($factory);
            // Any selector other than 0, 1 or 2 ends up here.
            default:
                return ExoPlayer.Builder.l($factory);
        }
    }
}
