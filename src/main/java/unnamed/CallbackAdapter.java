package unnamed;

import android.graphics.Canvas;

import androidx.core.splashscreen.SplashScreen;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.ExtractorsFactory;

import com.google.android.exoplayer2.offline.ProgressiveDownloader;
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.ironsource.A;
import com.ironsource.C;
import com.ironsource.G;
import com.ironsource.K2;
import com.torbera.rufus.MainActivity;
import com.mobilefuse.sdk.MobileFuseInterstitialAd;
import com.mobilefuse.sdk.MobileFuseOmniAd;
import com.mobilefuse.sdk.MobileFuseRewardedAd;
import com.mobilefuse.sdk.internal.Callback;
import com.my.target.core.ui.views.nativeslider.CardRecyclerLayoutManager;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.NativeBannerAd;
import com.my.target.nativeads.views.PromoCardRecyclerView;
import com.smaato.sdk.core.network.ConnectionStatusWatcher;
import com.smaato.sdk.core.network.NetworkStateMonitor;
import com.smaato.sdk.core.util.fi.BiFunction;
import com.smaato.sdk.video.vast.tracking.macro.MacroInjector;
import com.yandex.div.core.view2.divs.widgets.DivPagerView;
import com.yandex.div.internal.widget.indicator.PagerIndicatorView;

import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback;
import io.appmetrica.analytics.impl.P5;
import io.bidmachine.ContextProvider;
import io.bidmachine.CustomParams;
import io.bidmachine.displays.PlacementBuilder;
import io.bidmachine.iab.mraid.MraidAdView;
import io.bidmachine.nativead.NativeAdObject;
import io.bidmachine.protobuf.sdk.LifecycleMetric;
import io.bidmachine.protobuf.sdk.MetricRequirement;
import io.bidmachine.protobuf.sdk.OverlapMetric;
import io.bidmachine.protobuf.sdk.Placement;
import io.bidmachine.protobuf.sdk.VisibilityMetric;
import io.bidmachine.util.Executable;
import io.bidmachine.utils.ProtoUtilsKt;
import io.bidmachine.utils.lazy.LazyValue;

import java.util.Map;

import net.pubnative.lite.sdk.mraid.MRAIDView;
import net.pubnative.lite.sdk.vpaid.CloseButtonListener;

/**
 * Implements many single-method callback interfaces and forwards each call to target. Where one
 * method serves several destinations, kind selects the destination. target's runtime type must
 * match the cast used for that kind, or the call throws ClassCastException.
 */
public final class CallbackAdapter implements C, CloseButtonListener, BiFunction, SplashScreen.KeepOnScreenCondition, CanvasCompat.CanvasOperation, MaterialShapeDrawable.OnCornerSizeChangeListener, Callback, Executable, com.my.target.p.b, LazyValue, ConnectionStatusWatcher.Callback, ActivationBarrierCallback, DivPagerView.OnItemsUpdatedCallback, io.bidmachine.Executable, CacheWriter.ProgressListener, io.bidmachine.media3.datasource.cache.CacheWriter.ProgressListener, androidx.media3.datasource.cache.CacheWriter.ProgressListener, ProgressiveMediaExtractor.Factory, io.bidmachine.media3.exoplayer.source.ProgressiveMediaExtractor.Factory, androidx.media3.exoplayer.source.ProgressiveMediaExtractor.Factory, CardRecyclerLayoutManager.a {
    public final int kind;
    public final Object target;
    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // com.my.target.p.b
    public final void a(com.my.target.x ad, com.my.target.s listener) {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Kind 10 forwards to NativeAd and kind 12 to NativeAppwallAd. Every other kind treats
        // target as NativeBannerAd.
        switch (currentKind) {
            case 10:
                ((NativeAd) currentTarget).a((com.my.target.hd) ad, listener);
                return;
            case 12:
                ((NativeAppwallAd) currentTarget).a((com.my.target.sd) ad, listener);
                return;
            default:
                ((NativeBannerAd) currentTarget).a((com.my.target.hd) ad, listener);
        }
    }

    @Override
    public final Object apply(Object entry, Object key) {
        // Ignores kind. target must be a MacroInjector, entry a Map.Entry and key a String.
        return MacroInjector.a((MacroInjector) this.target, (Map.Entry) entry, (String) key);
    }

    /**
     * Ignores kind and forwards to the PagerIndicatorView held in target.
     */
    public final void b() {
        PagerIndicatorView.a((PagerIndicatorView) this.target);
    }

    @Override
    public final void call(Object value) {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Kind 6 forwards to the interstitial ad and kind 7 to the omni ad. Any other kind treats
        // target as MobileFuseRewardedAd. value must be a String.
        switch (currentKind) {
            case 6:
                MobileFuseInterstitialAd.e((MobileFuseInterstitialAd) currentTarget, (String) value);
                return;
            case 7:
                MobileFuseOmniAd.i((MobileFuseOmniAd) currentTarget, (String) value);
                return;
            default:
                MobileFuseRewardedAd.d((MobileFuseRewardedAd) currentTarget, (String) value);
        }
    }

    @Override
    public final androidx.media3.exoplayer.source.ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId id) {
        // This overload is chosen by the androidx PlayerId type, so target must be an androidx
        // ExtractorsFactory.
        return ProgressiveMediaSource.Factory.a((ExtractorsFactory) this.target, id);
    }

    @Override
    public final void execute(Object value) {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Kind 9 passes value to MraidAdView as a String. Any other kind treats target as
        // Placement.Builder and value as CustomParams.
        switch (currentKind) {
            case 9:
                MraidAdView.k((MraidAdView) currentTarget, (String) value);
                return;
            default:
                PlacementBuilder.a((Placement.Builder) currentTarget, (CustomParams) value);
        }
    }

    @Override
    public final Object get() {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Kind 11 reads from a ContextProvider, and kinds 26 to 28 convert visibility, requirement
        // and overlap data. Any other kind expects a LifecycleState.
        switch (currentKind) {
            case 11:
                return NativeAdObject.b((ContextProvider) currentTarget);
            case 26:
                return ProtoUtilsKt.d((VisibilityMetric.VisibilityScope) currentTarget);
            case 27:
                return ProtoUtilsKt.c((MetricRequirement) currentTarget);
            case 28:
                return ProtoUtilsKt.a((OverlapMetric.OverlapScope) currentTarget);
            default:
                return ProtoUtilsKt.b((LifecycleMetric.LifecycleState) currentTarget);
        }
    }

    @Override
    public final void onCloseButtonVisible() {
        // Ignores kind. target must be an MRAIDView.
        MRAIDView.k((MRAIDView) this.target);
    }

    @Override
    public final void onConnectionStateChanged() {
        NetworkStateMonitor.a((NetworkStateMonitor) this.target);
    }

    @Override
    public final void onCornerSizeChange(float cornerSize) {
        MaterialButton.f((MaterialButton) this.target, cornerSize);
    }

    @Override
    public final void onProgress(long contentLength, long bytesCached, long newBytesCached) {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Kinds 19 and 20 choose the exoplayer2 and bidmachine downloaders, and any other kind the
        // androidx one. All three progress values are passed on unchanged.
        switch (currentKind) {
            case 19:
                ProgressiveDownloader.a((ProgressiveDownloader) currentTarget, contentLength, bytesCached, newBytesCached);
                return;
            case 20:
                io.bidmachine.media3.exoplayer.offline.ProgressiveDownloader.a((io.bidmachine.media3.exoplayer.offline.ProgressiveDownloader) currentTarget, contentLength, bytesCached, newBytesCached);
                return;
            default:
                androidx.media3.exoplayer.offline.ProgressiveDownloader.a((androidx.media3.exoplayer.offline.ProgressiveDownloader) currentTarget, contentLength, bytesCached, newBytesCached);
        }
    }

    @Override
    public final void onWaitFinished() {
        P5.a((P5) this.target);
    }

    @Override
    public final void run(Canvas canvas) {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Kind 4 draws through MaskableFrameLayout. Any other kind treats target as
        // NavigationView.
        switch (currentKind) {
            case 4:
                MaskableFrameLayout.b((MaskableFrameLayout) currentTarget, canvas);
                return;
            default:
                NavigationView.a((NavigationView) currentTarget, canvas);
        }
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        // The splash screen stays visible while MainActivity.initialRun is true and is released
        // once it becomes false.
        return ((MainActivity) this.target).initialRun;
    }

    @Override
    public final ProgressiveMediaExtractor createProgressiveMediaExtractor(com.google.android.exoplayer2.analytics.PlayerId id) {
        // This overload is chosen by the exoplayer2 PlayerId type, so target must be an exoplayer2
        // ExtractorsFactory.
        return com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory.a((com.google.android.exoplayer2.extractor.ExtractorsFactory)this.target, id);
    }

    @Override
    public final io.bidmachine.media3.exoplayer.source.ProgressiveMediaExtractor createProgressiveMediaExtractor(io.bidmachine.media3.exoplayer.analytics.PlayerId id) {
        // This overload is chosen by the bidmachine PlayerId type, so target must be a bidmachine
        // ExtractorsFactory.
        return io.bidmachine.media3.exoplayer.source.ProgressiveMediaSource.Factory.a((io.bidmachine.media3.extractor.ExtractorsFactory)this.target, id);
    }

    @Override
    public void a() {
        PromoCardRecyclerView.a((PromoCardRecyclerView) this.target);
    }

    @Override
    public com.ironsource.z a(A request, G config) {
        // Ignores kind. target must be a K2, and both arguments are passed through in order.
        return K2.l((K2) target, request, config);
    }
}
