/*
 * Task holding a FullScreenAd and an Error. When onRun is called, kind 0 hands both to
 * FullScreenAd.j, and any other kind hands them to FullScreenAd.q.
 */
package unnamed;

import io.bidmachine.rendering.ad.fullscreen.FullScreenAd;

public final class FullScreenAdErrorRunnable implements io.bidmachine.rendering.internal.j {
    public final int kind;
    public final FullScreenAd ad;
    public final io.bidmachine.rendering.model.Error error;
    /**
     * The kind comes last in the argument list. Every field is final and set once here.
     */
    public FullScreenAdErrorRunnable(FullScreenAd fullScreenAd, io.bidmachine.rendering.model.Error error, int index) {
        
        this.kind = index;
        
        this.ad = fullScreenAd;
        this.error = error;
    }
    
    @Override
    public final void onRun() {
        int kind = this.kind;
        io.bidmachine.rendering.model.Error error = this.error;
        FullScreenAd ad = this.ad;
        switch (kind) {
            case 0:
                FullScreenAd.j(ad, error);
                return;
            default:
                FullScreenAd.q(ad, error);
                return;
        }
    }
}
