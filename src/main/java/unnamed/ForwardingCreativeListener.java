package unnamed;

import android.view.View;
import android.webkit.WebView;

/**
 * Passes every callback unchanged to delegate. The source argument is accepted but never stored.
 */
public final class ForwardingCreativeListener implements cf2 {
    public final cf2 delegate;

    public ForwardingCreativeListener(com.explorestack.iab.vast.activity.e source, cf2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Each call casts delegate to this class, so a delegate that is any other cf2 type throws
     * ClassCastException on its first callback.
     */
    @Override // unnamed.cf2
    public final void a(rw1 value) {
        ((ForwardingCreativeListener) this.delegate).a(value);
    }

    @Override // unnamed.cf2
    public final void b() {
        ((ForwardingCreativeListener) this.delegate).b();
    }

    @Override // unnamed.cf2
    public final void c(WebView webView) {
        ((ForwardingCreativeListener) this.delegate).c(webView);
    }

    @Override // unnamed.cf2
    public final void onAdClicked() {
        ((ForwardingCreativeListener) this.delegate).onAdClicked();
    }

    @Override // unnamed.cf2
    public final void onAdShown() {
        ((ForwardingCreativeListener) this.delegate).onAdShown();
    }

    /**
     * A view that is not a WebView throws ClassCastException here.
     */
    @Override // unnamed.cf2
    public final void onAdViewReady(View view) {
        View view2 = view;
        ((ForwardingCreativeListener) this.delegate).onAdViewReady((WebView) view2);
    }

    @Override // unnamed.cf2
    public final String prepareCreativeForMeasure(String str) {
        return ((ForwardingCreativeListener) this.delegate).prepareCreativeForMeasure(str);
    }
}
