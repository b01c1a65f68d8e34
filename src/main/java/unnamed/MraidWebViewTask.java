/*
 * Runnable that calls MraidWebView.c on the stored view when variant is 0, and MraidWebView.d for
 * any other variant.
 */
package unnamed;

import io.bidmachine.iab.mraid.MraidWebView;

public final class MraidWebViewTask implements Runnable {
    public final int variant;
    public final MraidWebView view;

    public MraidWebViewTask(MraidWebView view, int variant) {
        this.variant = variant;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            default: {
                MraidWebView.d(this.view);
                return;
            }
            case 0: 
        }
        MraidWebView.c(this.view);
    }
}
