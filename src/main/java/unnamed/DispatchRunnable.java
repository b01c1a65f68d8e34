/*
 * Runnable that binds one untyped target to an int code and, when run, casts the target to the
 * type that code expects and calls one method on it. Many classes with the same simple name from
 * different media libraries are told apart here only by their full package, so the code, not the
 * name, decides which library is used. A code paired with a target of the wrong type compiles but
 * fails with a ClassCastException only when run is called, on whatever thread runs it.
 */
package unnamed;

import androidx.activity.FullyDrawnReporter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.firebase.appcheck.internal.DefaultTokenRefresher;
import com.google.firebase.installations.FirebaseInstallations;
import com.ironsource.Hf;
import com.ironsource.Hf$b;
import com.ironsource.S8;
import com.smaato.sdk.core.datacollector.GoogleAdvertisingClientInfo;
import com.smaato.sdk.interstitial.view.InterstitialAdActivity;
import com.smaato.sdk.interstitial.view.InterstitialAdBaseDelegate;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div.core.view2.DivVisibilityActionTracker;
import com.yandex.div.core.view2.animations.DivTransitionHandler;

import io.bidmachine.ads.networks.gam.InternalGAMAd;
import io.bidmachine.ads.networks.gam_dynamic.InternalAd;
import io.bidmachine.media3.exoplayer.hls.HlsSampleStreamWrapper;
import io.bidmachine.media3.exoplayer.offline.DownloadHelper;
import io.bidmachine.media3.exoplayer.source.preload.DefaultPreloadManager;

import java.util.concurrent.Future;

import net.pubnative.lite.sdk.views.endcard.HyBidEndCardView;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    /**
     * The caller must pair each type with a target of the class its case casts to; nothing here
     * checks the pairing.
     */
    public DispatchRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Codes 0 to 28 each have their own case; any other value, negative ones included, falls
        // to the default and casts the target to InterstitialAdBaseDelegate.
        switch (type) {
            case 0:
                // The imported DefaultAudioSink is the androidx media3 one; code 1 names the
                // bidmachine copy by its full path.
                DefaultAudioSink.c((DefaultAudioSink) target);
                break;
            case 1:
                io.bidmachine.media3.exoplayer.audio.DefaultAudioSink.c((io.bidmachine.media3.exoplayer.audio.DefaultAudioSink) target);
                break;
            case 2:
                DefaultPreloadManager.g((DefaultPreloadManager) target);
                break;
            case 3:
                // Codes 3, 4 and 5 call into three different DefaultTimeBar classes; the plain
                // import here is the exoplayer2 one.
                DefaultTimeBar.b((DefaultTimeBar) target);
                break;
            case 4:
                io.bidmachine.media3.ui.DefaultTimeBar.a((io.bidmachine.media3.ui.DefaultTimeBar) target);
                break;
            case 5:
                androidx.media3.ui.DefaultTimeBar.b((androidx.media3.ui.DefaultTimeBar) target);
                break;
            case 6:
                DefaultTokenRefresher.b((DefaultTokenRefresher) target);
                break;
            case 7:
                Div2View.a((Div2View) target);
                break;
            case 8:
                DivTransitionHandler.a((DivTransitionHandler) target);
                break;
            case 9:
                DivVisibilityActionTracker.a((DivVisibilityActionTracker) target);
                break;
            case 10:
                // Codes 10, 11 and 12 likewise choose between the bidmachine, androidx media3 and
                // exoplayer2 DownloadHelper classes.
                DownloadHelper.c((DownloadHelper) target);
                break;
            case 11:
                androidx.media3.exoplayer.offline.DownloadHelper.g((androidx.media3.exoplayer.offline.DownloadHelper) target);
                break;
            case 12:
                com.google.android.exoplayer2.offline.DownloadHelper.g((com.google.android.exoplayer2.offline.DownloadHelper) target);
                break;
            case 13:
                FirebaseInstallations.d((FirebaseInstallations) target);
                break;
            case 14:
                Fragment.a((Fragment) target);
                break;
            case 15:
                FragmentManager.c((FragmentManager) target);
                break;
            case 16:
                FullyDrawnReporter.a((FullyDrawnReporter) target);
                break;
            case 17:
                ((Future) target).cancel(false);
                break;
            case 18:
                ((GoogleAdvertisingClientInfo) target).fetchGAIDandTrackingEnabled();
                break;
            case 19:
                Hf.f((Hf) target);
                break;
            case 20:
                // This code casts the target to S8 rather than Hf, even though the static method
                // belongs to Hf.
                Hf.g((S8) target);
                break;
            case 21:
                Hf$b.b((Hf$b) target);
                break;
            case 22:
                ((HlsSampleStreamWrapper.Callback) target).onPrepared();
                break;
            case 23:
                ((com.google.android.exoplayer2.source.hls.HlsSampleStreamWrapper.Callback) target).onPrepared();
                break;
            case 24:
                ((androidx.media3.exoplayer.hls.HlsSampleStreamWrapper.Callback) target).onPrepared();
                break;
            case 25:
                HyBidEndCardView.e((HyBidEndCardView) target);
                break;
            case 26:
                InternalAd.a((InternalAd) target);
                break;
            case 27:
                InternalGAMAd.d((InternalGAMAd) target);
                break;
            case 28:
                ((InterstitialAdActivity) target).finish();
                break;
            default:
                InterstitialAdBaseDelegate.l((InterstitialAdBaseDelegate) target);
                break;
        }
    }
}
