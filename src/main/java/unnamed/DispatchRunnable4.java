/*
 * Packs one of thirty deferred actions (kinds 0 to 28 plus a default) into a Runnable. The
 * constructor stores a target object and a kind number. Later, run casts the target to the type
 * that kind expects and then either calls one instance method on it or passes it to a static
 * method. Each instance holds one fixed action, and it can be handed to anything that accepts a
 * Runnable.
 */
package unnamed;

import androidx.room.InvalidationTracker;

import com.applovin.impl.communicator.CommunicatorMessageImpl;
import com.applovin.impl.communicator.MessagingServiceImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.motion.MaterialBackOrchestrator;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.ironsource.adapters.mobilefuse.banner.MobileFuseBannerAdapter;
import com.ironsource.adapters.moloco.banner.MolocoBannerAdapter;
import com.ironsource.adapters.mytarget.banner.MyTargetBannerAdapter;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.mobilefuse.sdk.MobileFuse;
import com.mobilefuse.sdk.MobileFuseBannerAd;
import com.mobilefuse.sdk.MobileFuseInterstitialAd;
import com.mobilefuse.sdk.MobileFuseRewardedAd;
import com.mobilefuse.sdk.SdkInitListener;
import com.mobilefuse.sdk.internal.IntervalTaskRunner;
import com.mobilefuse.sdk.mraid.MraidAdRendererContainer;
import com.my.target.ads.MyTargetView;
import com.my.target.common.MyTargetContentProvider;
import com.smaato.sdk.core.locationaware.LocationAwareGdprImpl;
import com.smaato.sdk.core.locationaware.LocationAwareLgpdImpl;
import com.smaato.sdk.interstitial.model.csm.InterstitialCsmAdLoader;
import com.smaato.sdk.nativead.viewmodel.NativeAdViewModel;
import com.smaato.sdk.richmedia.mraid.interactor.MraidInteractor;
import com.zmaticoo.sdk.flow.api.LoggingApiProvider;

import io.bidmachine.NetworkRegistry;
import io.bidmachine.NetworkRegistryCallback;
import io.bidmachine.ads.networks.mraid.MraidBannerAd;
import io.bidmachine.ads.networks.mraid.MraidFullScreenAd;

import net.pubnative.lite.sdk.mraid.MRAIDInterstitial;

public final class DispatchRunnable4 implements Runnable {
    /**
     * Picks the branch in run. The caller must pair it with a target of the matching type, because
     * a mismatch only appears as a ClassCastException when run executes.
     */
    public final int kind;
    public final Object target;

    public DispatchRunnable4(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        // Example: new DispatchRunnable4(gdpr, 4) runs gdpr.checkConsentCountry(). The same object
        // with kind 5 fails the cast to LocationAwareLgpdImpl unless it is also one.
        switch (kind) {
            // Kinds 0, 4, 5, 6, 24, 27 and 28 call an instance method on the target directly. All
            // other kinds pass the target to a static method, whose class can differ from the
            // target's own type.
            case 0:
                ((InterstitialCsmAdLoader) target).loadAd();
                break;
            case 1:
                IntervalTaskRunner.a((IntervalTaskRunner) target);
                break;
            case 2:
                InvalidationTracker.a((InvalidationTracker) target);
                break;
            case 3:
                LevelPlayNativeAd.c((LevelPlayNativeAd) target);
                break;
            case 4:
                ((LocationAwareGdprImpl) target).checkConsentCountry();
                break;
            case 5:
                ((LocationAwareLgpdImpl) target).checkConsentCountry();
                break;
            case 6:
                ((LoggingApiProvider) target).a();
                break;
            case 7:
                MRAIDInterstitial.t0((MRAIDInterstitial) target);
                break;
            case 8:
                MaterialButton.b((MaterialButton) target);
                break;
            case 9:
                MaterialTimePicker.e((MaterialTimePicker) target);
                break;
            case 10:
                MaxAdPlacer.c((MaxAdPlacer) target);
                break;
            case 11:
                MaxFullscreenAdImpl.m((MaxFullscreenAdImpl) target);
                break;
            case 12:
                // Kind 12 expects the nested type MaxFullscreenAdImpl.b, while kind 11 expects the
                // outer MaxFullscreenAdImpl.
                MaxFullscreenAdImpl.b.d((MaxFullscreenAdImpl.b) target);
                break;
            case 13:
                MaxNativeAdView.c((MaxNativeAdView) target);
                break;
            case 14:
                // Here the target must be a CommunicatorMessageImpl, not a MessagingServiceImpl,
                // because the static method on MessagingServiceImpl takes the message.
                MessagingServiceImpl.d((CommunicatorMessageImpl) target);
                break;
            case 15:
                // The target is the SdkInitListener itself, passed to a static MobileFuse method.
                MobileFuse.a((SdkInitListener) target);
                break;
            case 16:
                MobileFuseBannerAd.e((MobileFuseBannerAd) target);
                break;
            case 17:
                MobileFuseBannerAdapter.a((MobileFuseBannerAdapter) target);
                break;
            case 18:
                MobileFuseInterstitialAd.c((MobileFuseInterstitialAd) target);
                break;
            case 19:
                MobileFuseRewardedAd.g((MobileFuseRewardedAd) target);
                break;
            case 20:
                MolocoBannerAdapter.a((MolocoBannerAdapter) target);
                break;
            case 21:
                MraidAdRendererContainer.c((MraidAdRendererContainer) target);
                break;
            case 22:
                MraidBannerAd.b((MraidBannerAd) target);
                break;
            case 23:
                MraidFullScreenAd.b((MraidFullScreenAd) target);
                break;
            case 24:
                ((MraidInteractor) target).handleVisibilityParamsCheck();
                break;
            case 25:
                // The target is a MyTargetView, not the adapter; the static MyTargetBannerAdapter
                // method receives the view.
                MyTargetBannerAdapter.a((MyTargetView) target);
                break;
            case 26:
                MyTargetContentProvider.a((MyTargetContentProvider) target);
                break;
            case 27:
                ((NativeAdViewModel) target).launchPrivacyUrl();
                break;
            case 28:
                ((MaterialBackOrchestrator) target).startListeningForBackCallbacksWithPriorityOverlay();
                break;
            // Any kind outside 0 to 28, negatives included, lands here, so the target must then be
            // a NetworkRegistryCallback.
            default:
                NetworkRegistry.b((NetworkRegistryCallback) target);
                break;
        }
    }
}
