/*
 * Packs one deferred two-argument call into a Runnable: opcode picks which library or SDK callback
 * to invoke, target is its receiver or first argument and argument is the second. run reads the
 * three final fields, casts both objects to the types the chosen case expects and makes a single
 * static or interface call, so one class serves thirty unrelated callbacks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionMediaSource;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.RemoteConfigKt$configUpdates$1$registration$1;
import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.nativead.view.RendererHelper;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedRequestError;
import com.smaato.sdk.rewarded.viewmodel.RewardedAdEventListenerNotifications;
import com.smaato.sdk.richmedia.widget.RichMediaAdContentView;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.InitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.operation.show.ShowOperationState;
import com.unity3d.services.core.properties.SdkProperties;

import io.bidmachine.SessionManager;
import io.bidmachine.media3.common.SimpleBasePlayer;
import io.bidmachine.media3.common.Timeline;
import io.bidmachine.media3.exoplayer.source.preload.PreloadMediaSource;
import io.bidmachine.media3.ui.PlayerView;

import java.util.List;

import net.pubnative.lite.sdk.analytics.ReportingController;
import net.pubnative.lite.sdk.analytics.ReportingEvent;
import net.pubnative.lite.sdk.analytics.tracker.ReportingTracker;
import net.pubnative.lite.sdk.utils.PNBitmapDownloader;

public final class DispatchRunnable5 implements Runnable {
    public final Object argument;
    /**
     * Selects the branch in run; values 0 through 28 have their own case, and every other value,
     * including negatives, falls to the SphericalGLSurfaceView branch.
     */
    public final int opcode;
    public final Object target;

    /**
     * The first object is stored as target and the second as argument; passing them the other way
     * round makes the casts in run throw ClassCastException.
     */
    public DispatchRunnable5(int i, Object obj, Object obj2) {
        this.opcode = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.opcode;
        Object obj = this.argument;
        Object obj2 = this.target;
        // Each case casts target and argument on its own, so a mismatch between opcode and the
        // stored objects shows up only when run executes, as a ClassCastException, not at
        // construction; null values pass the casts and reach the callee unchanged.
        switch (i) {
            // Cases 0 to 2 do the same work for three OfflineLicenseHelper classes from different
            // packages, each taking a SettableFuture as argument.
            case 0:
                OfflineLicenseHelper.d((OfflineLicenseHelper) obj2, (SettableFuture) obj);
                return;
            case 1:
                androidx.media3.exoplayer.drm.OfflineLicenseHelper.b((androidx.media3.exoplayer.drm.OfflineLicenseHelper) obj2, (SettableFuture) obj);
                return;
            case 2:
                io.bidmachine.media3.exoplayer.drm.OfflineLicenseHelper.b((io.bidmachine.media3.exoplayer.drm.OfflineLicenseHelper) obj2, (SettableFuture) obj);
                return;
            // Cases 3 and 4 both target PNBitmapDownloader, one with a Bitmap and one with an
            // Exception.
            case 3:
                PNBitmapDownloader.a((PNBitmapDownloader) obj2, (Bitmap) obj);
                return;
            case 4:
                PNBitmapDownloader.b((PNBitmapDownloader) obj2, (Exception) obj);
                return;
            // Cases 5 and 6 hand a Bitmap to two PlayerView classes of the same shape, one
            // imported and one named by full package.
            case 5:
                PlayerView.a((PlayerView) obj2, (Bitmap) obj);
                return;
            case 6:
                androidx.media3.ui.PlayerView.a((androidx.media3.ui.PlayerView) obj2, (Bitmap) obj);
                return;
            case 7:
                PreloadMediaSource.b((PreloadMediaSource) obj2, (Timeline) obj);
                return;
            case 8:
                androidx.media3.exoplayer.source.preload.PreloadMediaSource.e((androidx.media3.exoplayer.source.preload.PreloadMediaSource) obj2, (androidx.media3.common.Timeline) obj);
                return;
            case 9:
                RemoteConfigKt$configUpdates$1$registration$1.a((so2) obj2, (ConfigUpdate) obj);
                return;
            // The only branch that calls an instance method directly: the target itself is the
            // RemovalListener, and it receives the RemovalNotification.
            case 10:
                ((RemovalListener) obj2).onRemoval((RemovalNotification) obj);
                return;
            case 11:
                RendererHelper.a((FrameLayout) obj2, (RichMediaAdContentView) obj);
                return;
            case 12:
                ReportingController.b((ReportingController) obj2, (ReportingEvent) obj);
                return;
            case 13:
                ReportingController.a((ReportingController) obj2, (ReportingTracker) obj);
                return;
            case 14:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) obj2, (Typeface) obj);
                return;
            case 15:
                RewardedAdEventListenerNotifications.e((EventListener) obj2, (RewardedRequestError) obj);
                return;
            case 16:
                RewardedAdEventListenerNotifications.g((RewardedAdEventListenerNotifications) obj2, (Consumer) obj);
                return;
            // Cases 17 and 18 pass a String to SdkProperties for two different initialization
            // listener interfaces.
            case 17:
                SdkProperties.c((InitializationListener) obj2, (String) obj);
                return;
            case 18:
                SdkProperties.b((IUnityAdsInitializationListener) obj2, (String) obj);
                return;
            case 19:
                ServerSideAdInsertionMediaSource.a((ServerSideAdInsertionMediaSource) obj2, (ImmutableMap) obj);
                return;
            case 20:
                SessionManager.d((SessionManager) obj2, (Context) obj);
                return;
            case 21:
                ShowOperationState.b((ShowOperationState) obj2, (String) obj);
                return;
            case 22:
                ShowOperationState.d((ShowOperationState) obj2, (UnityAds.UnityAdsShowCompletionState) obj);
                return;
            // Cases 23 to 25 repeat one call for three SimpleBasePlayer classes, each with a
            // ListenableFuture.
            case 23:
                SimpleBasePlayer.k((SimpleBasePlayer) obj2, (ListenableFuture) obj);
                return;
            case 24:
                androidx.media3.common.SimpleBasePlayer.p((androidx.media3.common.SimpleBasePlayer) obj2, (ListenableFuture) obj);
                return;
            case 25:
                com.google.android.exoplayer2.SimpleBasePlayer.z((com.google.android.exoplayer2.SimpleBasePlayer) obj2, (ListenableFuture) obj);
                return;
            // Cases 26 to 28 all go through SmaatoSdkRepository, but the target is the repository
            // in 26 and 28 and a Consumer in 27, so the stored object types differ from case to
            // case.
            case 26:
                SmaatoSdkRepository.l((SmaatoSdkRepository) obj2, (List) obj);
                return;
            case 27:
                SmaatoSdkRepository.p((Consumer) obj2, (Throwable) obj);
                return;
            case 28:
                SmaatoSdkRepository.q((SmaatoSdkRepository) obj2, (Consumer) obj);
                return;
            // Reached by opcode 29 and by any value outside 0 to 28.
            default:
                SphericalGLSurfaceView.b((SphericalGLSurfaceView) obj2, (SurfaceTexture) obj);
                return;
        }
    }
}
