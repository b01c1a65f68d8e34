/*
 * Packs a receiver, two arguments and a kind number into a Runnable so that a call into one of
 * several ad, media or database libraries can be made later. When run, kind picks one static
 * helper, the three stored objects are cast to that helper's parameter types, and the helper is
 * called. Nothing is returned or caught, so an exception from a cast or a helper reaches whoever
 * runs this.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.room.QueryInterceptorDatabase;

import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.google.common.collect.ImmutableMap;
import com.ironsource.O9;
import com.ironsource.P1;
import com.ironsource.P1$c;
import com.ironsource.V2;
import com.ironsource.V2$a;
import com.ironsource.adapters.verve.banner.VerveBannerAdListener;
import com.ironsource.adapters.verve.banner.VerveBannerAdapter;
import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.fi.NullableSupplier;
import com.smaato.sdk.core.util.fi.Supplier;
import com.smaato.sdk.nativead.repository.NativeAdRepository;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.viewmodel.RewardedAdEventListenerNotifications;
import com.smaato.sdk.richmedia.mraid.presenter.MraidPresenterImpl;
import com.smaato.sdk.video.ad.VideoAdResponseParser;
import com.smaato.sdk.video.vast.model.Tracking;
import com.smaato.sdk.video.vast.tracking.VastEventTracker;
import com.smaato.sdk.video.vast.tracking.macro.PlayerState;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;
import com.unity3d.services.ads.operation.load.LoadOperationState;
import com.unity3d.services.core.properties.SdkProperties;

import io.appmetrica.analytics.impl.J0;
import io.appmetrica.analytics.plugins.PluginErrorDetails;
import io.bidmachine.ads.networks.gam.InternalGAMAd;
import io.bidmachine.ads.networks.gam.InternalGAMFullscreenAd;
import io.bidmachine.ads.networks.gam.InternalGAMFullscreenAdPresentListener;
import io.bidmachine.ads.networks.gam.InternalLoadListener;
import io.bidmachine.media3.common.Timeline;
import io.bidmachine.media3.exoplayer.source.ads.ServerSideAdInsertionMediaSource;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.pubnative.lite.sdk.UserAgentProvider;
import net.pubnative.lite.sdk.views.HyBidAdView;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Values 0 to 28 select a specific helper; any other value, including negative ones, reaches
     * the default branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Most branches pass arg2 to the helper before arg1, so the local names first and second do
     * not follow call order; case 9 passes arg1 first, and case 16 puts arg2 ahead of the
     * receiver.
     */
    public final Object arg1;
    public final Object arg2;

    @Override
    public final void run() {
        int kind = this.kind;
        Object second = arg2;
        Object first = arg1;
        Object receiver = target;
        // Casts are checked only when their branch runs, so a kind paired with objects of the
        // wrong types constructs fine and throws ClassCastException at run time.
        switch (kind) {
            case 0:
                InternalGAMAd.b((InternalGAMAd) receiver, (Context) second, (InternalLoadListener) first);
                return;
            case 1:
                InternalGAMFullscreenAd.h((InternalGAMFullscreenAd) receiver, (Activity) second, (InternalGAMFullscreenAdPresentListener) first);
                return;
            case 2:
                J0.a((J0) receiver, (PluginErrorDetails) second, (String) first);
                return;
            case 3:
                // Cases 3, 17, 23 and 24 each hand a Unity Ads helper an error or Throwable
                // together with a string.
                LoadOperationState.b((LoadOperationState) receiver, (UnityAds.UnityAdsLoadError) second, (String) first);
                return;
            case 4:
                MaxAdViewImpl.m((MaxAdViewImpl) receiver, (com.applovin.impl.mediation.ads.a.a_2) second, (com.applovin.impl.i) first);
                return;
            case 5:
                MaxFullscreenAdImpl.b.c((MaxFullscreenAdImpl.b) receiver, (com.applovin.impl.c3) second, (MaxAd) first);
                return;
            case 6:
                MaxFullscreenAdImpl.b.b((MaxFullscreenAdImpl.b) receiver, (String) second, (MaxError) first);
                return;
            case 7:
                // Cases 7 and 8 are parallel calls for the androidx media3 and the ExoPlayer 2
                // event dispatchers, whose same-named types live in different packages and are
                // fully qualified to keep them apart.
                MediaSourceEventListener.EventDispatcher.e((MediaSourceEventListener.EventDispatcher) receiver, (MediaSourceEventListener) second, (MediaLoadData) first);
                return;
            case 8:
                com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher.e((com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher) receiver, (com.google.android.exoplayer2.source.MediaSourceEventListener) second, (com.google.android.exoplayer2.source.MediaLoadData) first);
                return;
            case 9:
                // This branch passes arg1, the View, before arg2, the Context, matching the
                // dedicated constructor below that stores them that way.
                MraidPresenterImpl.k((MraidPresenterImpl) receiver, (View) first, (Context) second);
                return;
            case 10:
                NativeAdRepository.s((NativeAdRepository) receiver, (Uri) second, (ImageView) first);
                return;
            case 11:
                // Both the receiver and arg1 are cast to the same type here.
                O9.b((com.ironsource.fe) receiver, (InitListener) second, (com.ironsource.fe) first);
                return;
            case 12:
                O9.c((InitRequest) receiver, (Context) second, (InitListener) first);
                return;
            case 13:
                P1$c.b((P1) receiver, (String) second, (P1.d) first);
                return;
            case 14:
                QueryInterceptorDatabase.m((QueryInterceptorDatabase) receiver, (String) second, (Object[]) first);
                return;
            case 15:
                QueryInterceptorDatabase.a((QueryInterceptorDatabase) receiver, (String) second, (ArrayList) first);
                return;
            case 16:
                // The listener from arg2 comes first and the receiver second in this call.
                RewardedAdEventListenerNotifications.m((EventListener) second, (RewardedAdEventListenerNotifications) receiver, (Throwable) first);
                return;
            case 17:
                SdkProperties.a((IUnityAdsInitializationListener) receiver, (UnityAds.UnityAdsInitializationError) second, (String) first);
                return;
            case 18:
                // Cases 18 and 19 mirror each other for the BidMachine-bundled and the androidx
                // copies of ServerSideAdInsertionMediaSource and Timeline.
                ServerSideAdInsertionMediaSource.a((ServerSideAdInsertionMediaSource) receiver, (ImmutableMap) second, (Timeline) first);
                return;
            case 19:
                androidx.media3.exoplayer.source.ads.ServerSideAdInsertionMediaSource.a((androidx.media3.exoplayer.source.ads.ServerSideAdInsertionMediaSource) receiver, (ImmutableMap) second, (androidx.media3.common.Timeline) first);
                return;
            case 20:
                SmaatoSdkRepository.h((SmaatoSdkRepository) receiver, (String) second, (Consumer) first);
                return;
            case 21:
                // Case 21 pairs the AtomicReference and a NullableSupplier with a CountDownLatch;
                // case 22 pairs them with a Supplier and an AtomicBoolean.
                Threads.d((AtomicReference) receiver, (NullableSupplier) second, (CountDownLatch) first);
                return;
            case 22:
                Threads.b((AtomicReference) receiver, (Supplier) second, (AtomicBoolean) first);
                return;
            case 23:
                UnityAds.a((IUnityAdsShowListener) receiver, (String) second, (Throwable) first);
                return;
            case 24:
                UnityAds.c((IUnityAdsLoadListener) receiver, (String) second, (Throwable) first);
                return;
            case 25:
                UserAgentProvider.a((UserAgentProvider) receiver, (Context) second, (SharedPreferences) first);
                return;
            case 26:
                V2$a.g((V2) receiver, (View) second, (View) first);
                return;
            case 27:
                VastEventTracker.c((VastEventTracker) receiver, (Tracking) second, (PlayerState) first);
                return;
            case 28:
                VerveBannerAdapter.b((HyBidAdView) receiver, (String) second, (VerveBannerAdListener) first);
                return;
            // Any kind not listed above, not only 29, hands the byte stream and the blocking queue
            // to VideoAdResponseParser.
            default:
                VideoAdResponseParser.a((VideoAdResponseParser) receiver, (ByteArrayInputStream) second, (ArrayBlockingQueue) first);
                return;
        }
    }

    /**
     * Parameters run target, arg2, arg1, kind, so callers write the arguments in the order most
     * branches pass them to their helper.
     */
    public DispatchRunnable2(Object target, Object arg2, Object arg1, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg2 = arg2;
        this.arg1 = arg1;
    }

    /**
     * Fixed to kind 9, this overload takes the view before the context and stores the view in
     * arg1, so run passes them back in that same order.
     */
    public DispatchRunnable2(MraidPresenterImpl mraidPresenterImpl, View view, Context context) {
        this.kind = 9;
        this.target = mraidPresenterImpl;
        this.arg1 = view;
        this.arg2 = context;
    }
}
