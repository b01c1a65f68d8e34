/*
 * Implements cf2 by passing every call unchanged to another cf2, returning the delegate's result
 * where there is one.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

public final class ForwardingCreativeListener implements cf2 {
    public final cf2 delegate;

    public ForwardingCreativeListener(com.explorestack.iab.vast.activity.e source, cf2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Each call goes to delegate through the cf2 interface, so any cf2 implementation may be used.
     */
    @Override // unnamed.cf2
    public final void a(rw1 value) {
        this.delegate.a(value);
    }

    @Override // unnamed.cf2
    public final void b() {
        this.delegate.b();
    }

    @Override // unnamed.cf2
    public final void c(WebView webView) {
        this.delegate.c(webView);
    }

    @Override // unnamed.cf2
    public final void onAdClicked() {
        this.delegate.onAdClicked();
    }

    @Override // unnamed.cf2
    public final void onAdShown() {
        this.delegate.onAdShown();
    }

    @Override // unnamed.cf2
    public final void onAdViewReady(View view) {
        // The View is cast to WebView before forwarding, so a view of any other class throws
        // ClassCastException here instead of reaching the delegate.
        View view2 = view;
        this.delegate.onAdViewReady((WebView) view2);
    }

    @Override // unnamed.cf2
    public final String prepareCreativeForMeasure(String str) {
        // Whatever string the delegate returns, null included, passes through unchanged.
        return this.delegate.prepareCreativeForMeasure(str);
    }
}
