/*
 * Runnable that forwards the captured sdk, ad and context to one of two static methods, chosen by
 * an int fixed at construction.
 */
package unnamed;

import android.content.Context;

public final class AdRunnable implements Runnable {
    public final int type;
    public final com.applovin.impl.sdk.m sdk;
    public final com.applovin.impl.sdk.ad.b ad;
    public final Context context;

    public AdRunnable(com.applovin.impl.sdk.m sdk, com.applovin.impl.sdk.ad.b ad, Context context, int type) {
        this.type = type;
        this.sdk = sdk;
        this.ad = ad;
        this.context = context;
    }

    @Override
    public final void run() {
        // Only 0 is told apart: 0 calls b, and every other value, negative ones included, falls to
        // a.
        switch (type) {
            case 0:
                com.applovin.impl.sdk.m.b(sdk, ad, context);
                break;
            default:
                com.applovin.impl.sdk.m.a(sdk, ad, context);
                break;
        }
    }
}
