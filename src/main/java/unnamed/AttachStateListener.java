/*
 * Forwards a view's attach and detach events to the same tracker callback.
 */
package unnamed;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    public final ViewAttachTracker sdk;

    public AttachStateListener(ViewAttachTracker sdk) {
        this.sdk = sdk;
    }

    /**
     * Both events make the same argument-free call, so the tracker cannot tell attach from detach
     * by the call alone.
     */
    @Override
    public final void onViewAttachedToWindow(View view) {
        this.sdk.onAttachStateChanged();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        this.sdk.onAttachStateChanged();
    }
}
