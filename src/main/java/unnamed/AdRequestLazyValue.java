/*
 * Defers an AdRequest computation until get is called, then hands the stored request and fallback
 * LazyValue to one of two static AdRequest helpers, picked by the mode fixed at construction.
 */
package unnamed;

import io.bidmachine.AdRequest;
import io.bidmachine.utils.lazy.LazyValue;

public final class AdRequestLazyValue implements LazyValue {
    public final int mode;
    public final AdRequest request;
    public final LazyValue fallback;

    public AdRequestLazyValue(AdRequest adRequest, LazyValue lazyValue, int mode) {
        this.mode = mode;
        this.request = adRequest;
        this.fallback = lazyValue;
    }

    @Override
    public final Object get() {
        int mode = this.mode;
        LazyValue lazyValue = this.fallback;
        AdRequest adRequest = this.request;
        // Mode 0 picks the first helper, and every other value, negatives included, goes to the
        // default branch.
        switch (mode) {
            case 0:
                return AdRequest.i(adRequest, lazyValue);
            default:
                return AdRequest.g(adRequest, lazyValue);
        }
    }
}
