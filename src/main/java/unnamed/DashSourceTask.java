/*
 * A Runnable that calls one of two static DashMediaSource methods on the stored media source.
 */
package unnamed;

import io.bidmachine.media3.exoplayer.dash.DashMediaSource;

public final class DashSourceTask implements Runnable {

    public final int mode;
    public final DashMediaSource player;

    public DashSourceTask(DashMediaSource mediaSource, int mode) {
        this.mode = mode;
        this.player = mediaSource;
    }

    @Override
    public void run() {
        // Only mode 0 calls b. Every other value calls a, so a mistyped mode runs a without any
        // error.
        switch (mode) {
            case 0:
                DashMediaSource.b(player);
                return;
            default:
                DashMediaSource.a(player);
                return;
        }
    }

}
