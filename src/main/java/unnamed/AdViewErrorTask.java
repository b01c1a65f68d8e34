/*
 * Carries an AdView and a rendering error into a Runnable, so the error can be handed to the view
 * later, for example on another thread; kind picks which static AdView method receives them.
 */
package unnamed;

import io.bidmachine.rendering.ad.view.AdView;

public final class AdViewErrorTask implements Runnable {
    /**
     * A value of 0 routes to AdView.s and any other value routes to AdView.w, each given the
     * stored view and error.
     */
    public final int kind;
    public final AdView adView;
    public final io.bidmachine.rendering.model.Error error;

    public AdViewErrorTask(AdView adView, io.bidmachine.rendering.model.Error error, int i) {
        this.kind = i;
        this.adView = adView;
        this.error = error;
    }

    @Override
    public final void run() {
        int i = this.kind;
        io.bidmachine.rendering.model.Error error = this.error;
        AdView adView = this.adView;
        switch (i) {
            case 0:
                AdView.s(adView, error);
                return;
            default:
                AdView.w(adView, error);
                return;
        }
    }
}
