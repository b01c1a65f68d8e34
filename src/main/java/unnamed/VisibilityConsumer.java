/*
 * Consumer that casts each accepted object to View and passes it, with the stored
 * ViewVisibilityObserver, to the static c when kind is 0, or to a for any other kind.
 */
package unnamed;

import android.view.View;

import com.smaato.sdk.core.mvvm.view.ViewVisibilityObserver;
import com.smaato.sdk.core.util.fi.Consumer;

public final class VisibilityConsumer implements Consumer {
    public final int kind;
    public final ViewVisibilityObserver observer;

    public VisibilityConsumer(ViewVisibilityObserver viewVisibilityObserver, int i) {
        this.kind = i;
        this.observer = viewVisibilityObserver;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        ViewVisibilityObserver viewVisibilityObserver = this.observer;
        // A non-View argument throws ClassCastException here, before either method runs.
        View view = (View) obj;
        switch (i) {
            case 0:
                ViewVisibilityObserver.c(viewVisibilityObserver, view);
                return;
            default:
                ViewVisibilityObserver.a(viewVisibilityObserver, view);
                return;
        }
    }
}
