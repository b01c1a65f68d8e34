/*
 * Routes a click to one of four static handlers, chosen by the mode fixed at construction, passing
 * both the stored content-info view and the view that was clicked.
 */
package unnamed;

import android.view.View;

import net.pubnative.lite.sdk.models.Ad;
import net.pubnative.lite.sdk.views.PNAPIContentInfoView;

public final class ContentInfoClickListener implements View.OnClickListener {
    public final int mode;
    public final PNAPIContentInfoView view;

    public ContentInfoClickListener(PNAPIContentInfoView pNAPIContentInfoView, int mode) {
        this.mode = mode;
        this.view = pNAPIContentInfoView;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        PNAPIContentInfoView view = this.view;
        // Mode 0 goes to Ad, modes 1 and 2 go to two PNAPIContentInfoView helpers, and any other
        // value goes to the third.
        switch (mode) {
            case 0:
                Ad.a(view, v);
                return;
            case 1:
                PNAPIContentInfoView.a(view, v);
                return;
            case 2:
                PNAPIContentInfoView.b(view, v);
                return;
            default:
                PNAPIContentInfoView.c(view, v);
                return;
        }
    }
}
