/*
 * Runs one of many ad-SDK callbacks later, for example when posted to a handler or executor. The
 * constructor stores kind, target and arg once. run then uses kind to pick the call, casts target
 * and arg to that call's parameter types and invokes it. If kind does not match the real types of
 * target and arg, run throws ClassCastException. Any kind outside 0 to 28, including a negative
 * one, falls to the default branch.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener;
import com.applovin.sdk.AppLovinAd;
import com.appodeal.ads.D;
import com.appodeal.ads.adapters.bidonmediation.interstitial.AdmobInterstitialImpl;
import com.appodeal.ads.adapters.bidonmediation.interstitial.AdmobInterstitialImpl$load$requestListener$1;
import com.appodeal.ads.adapters.bidonmediation.rewarded.AdmobRewardedImpl;
import com.appodeal.ads.adapters.bidonmediation.rewarded.AdmobRewardedImpl$load$requestListener$1;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.moloco.sdk.internal.unity_bridge.MolocoUnityShowCallback;
import com.my.target.common.models.ImageData;

public final class AdCallbackDispatcher implements Runnable {


    /**
     * Selects the callback. Values 0 to 28 have their own cases, and every other value takes the
     * default case.
     */
    public final int kind;

    /**
     * Usually the receiver, passed first to a static helper. In cases 14, 16, 21, 24 and 28 it is
     * the object whose instance method is called.
     */
    public final Object target;

    /**
     * The payload, whose type depends on kind. For example, it is a String in cases 4, 7, 8 and
     * default, and a Boolean in case 21.
     */
    public final Object arg;

    public AdCallbackDispatcher(int kind, Object target, Object arg) {

        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        Object target = this.target;
        Object arg = this.arg;
        int kind = this.kind;
        // Each case casts, calls and returns, so no case falls through to the next.
        switch (kind) {
            case 0:
                com.my.tracker.obfuscated.a.b((com.my.tracker.obfuscated.a) target, (Activity) arg);
                return;
            case 1:
                com.startapp.sdk.adsbase.periodic.a.a((com.startapp.sdk.adsbase.periodic.a) target,
                        (com.startapp.sdk.internal.b8) arg);
                return;
            case 2:
                com.applovin.impl.adview.a.a((com.applovin.impl.adview.a) target, (MotionEvent) arg);
                return;
            case 3:
                com.applovin.impl.adview.a.t((com.applovin.impl.adview.a) target, (WebView) arg);
                return;
            case 4:
                io.bidmachine.rendering.internal.adform.video.a.I((io.bidmachine.rendering.internal.adform.video.a) target,
                        (String) arg);
                return;
            case 5:
                com.applovin.impl.adview.a.p((com.applovin.impl.adview.a) target, (AppLovinAd) arg);
                return;
            case 6:
                io.bidmachine.rendering.internal.adform.video.a.b.b((io.bidmachine.rendering.internal.adform.video.a) target,
                        (Uri) arg);
                return;
            case 7:
                com.my.tracker.obfuscated.a1.a((com.my.tracker.obfuscated.a1) target, (String) arg);
                return;
            case 8:
                com.applovin.impl.a2.D((com.applovin.impl.a2) target, (String) arg);
                return;
            case 9:
                com.my.target.aj.h((com.my.target.aj) target, (ImageData) arg);
                return;
            case 10:
                // Here the roles swap: target must be a WebView and arg the SDK object.
                com.startapp.sdk.internal.al.a((WebView) target, (com.startapp.sdk.internal.al) arg);
                return;
            case 11:
                yads.ao.a((yads.ao) target, (yads.e9) arg);
                return;
            case 12:
                com.applovin.impl.sdk.nativeAd.b.e((com.applovin.impl.sdk.nativeAd.b) target, (AppLovinNativeAdImpl) arg);
                return;
            case 13:
                com.applovin.impl.mediation.b.a((com.applovin.impl.mediation.b) target, (com.applovin.impl.c3) arg);
                return;
            // Unlike most cases, this one calls an instance method on target instead of a static
            // helper that takes target as an argument.
            case 14:
                ((com.zmaticoo.sdk.video.exo.b0) target).a((com.zmaticoo.sdk.video.exo.f0) arg);
                return;
            case 15:
                com.ironsource.b3.c((com.ironsource.b3) target, (IronSourceError) arg);
                return;
            case 16:
                ((yads.b72) target).a((yads.z62) arg);
                return;
            case 17:
                yads.bm.a((yads.bm) target, (yads.k4) arg);
                return;
            case 18:
                // Same static name as case 17. The overload is chosen by the cast type of arg, so
                // the two cases must not be swapped.
                yads.bm.a((yads.bm) target, (yads.i5) arg);
                return;
            case 19:
                // target is passed without a cast, so any Object is accepted here; only arg is
                // checked by a cast.
                com.zmaticoo.sdk.flow.components.helper.c.a(target, (com.zmaticoo.sdk.flow.context.a) arg);
                return;
            case 20:
                com.applovin.impl.mediation.c.a((com.applovin.impl.mediation.c) target, (com.applovin.impl.c3) arg);
                return;
            case 21:
                ((com.startapp.sdk.internal.c8) target).b((Boolean) arg);
                return;
            case 22:
                // target is a String and arg is the object the helper works on, the reverse of the
                // usual order.
                com.ogury.ad.internal.c8.a((String) target, (com.ogury.ad.internal.c8) arg);
                return;
            case 23:
                com.my.target.ce.a((com.my.target.ce) target, (com.my.target.md) arg);
                return;
            case 24:
                ((yads.cn0) target).b((yads.zc2) arg);
                return;
            case 25:
                AppLovinAdapterAdViewListener.a((AppLovinAdapterAdViewListener) target, (AppLovinAd) arg);
                return;
            case 26:
                // Cases 26 and 27 pass the loaded Google ad as target and the adapter
                // implementation as arg.
                AdmobInterstitialImpl$load$requestListener$1.a((InterstitialAd) target, (AdmobInterstitialImpl) arg);
                return;
            case 27:
                AdmobRewardedImpl$load$requestListener$1.d((RewardedAd) target, (AdmobRewardedImpl) arg);
                return;
            case 28:
                ((com.appodeal.ads.l3) target).r((D) arg);
                return;
            default:
                // Catches every unlisted kind, so an out-of-range value still casts arg to String
                // and calls this helper.
                com.moloco.sdk.internal.unity_bridge.internal.a.a((MolocoUnityShowCallback) target, (String) arg);
                return;

        }
    }
}
