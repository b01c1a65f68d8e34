/*
 * Runs one of three static AdView helpers on the stored view when onRun is called, with the mode
 * chosen at construction picking the helper.
 */
package unnamed;

import io.bidmachine.rendering.ad.view.AdView;

public final class AdViewRunnable implements io.bidmachine.rendering.internal.j {
    public final int mode;
    public final AdView view;

    public AdViewRunnable(AdView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override // io.bidmachine.rendering.internal.j
    public final void onRun() {
        AdView it = this.view;
        // Modes 0 and 1 are explicit; every other mode value falls to the third helper.
        switch (this.mode) {
            case 0:
                AdView.r(it);
                return;
            case 1:
                AdView.l(it);
                return;
            default:
                AdView.j(it);
                return;
        }
    }
}
