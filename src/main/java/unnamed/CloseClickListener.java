/*
 * Routes a click on a view to one of two static handlers of CloseableContainer, chosen by an
 * integer fixed when the listener is built.
 */
package unnamed;

import android.view.View;

import net.pubnative.lite.sdk.views.CloseableContainer;

public final class CloseClickListener implements View.OnClickListener {
    public final int type;
    public final CloseableContainer container;

    public CloseClickListener(CloseableContainer closeableContainer, int i) {
        this.type = i;
        this.container = closeableContainer;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Type 0 calls b; any other value, negative ones included, falls through to a, and both
        // receive the same container and the clicked view.
        switch (this.type) {
            case 0:
                CloseableContainer.b(this.container, view);
                return;
            default:
                CloseableContainer.a(this.container, view);
                return;
        }
    }
}
