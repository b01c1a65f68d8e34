package unnamed;

import android.view.View;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.material.button.MaterialButtonGroup;
import com.google.android.material.snackbar.Snackbar;
import com.torbera.commons.MixButton;
import com.torbera.data.OutOfDateDialog;
import com.smaato.sdk.core.mvvm.view.SmaatoSdkViewDelegate;
import com.smaato.sdk.core.ui.WatermarkImageButton;
import com.smaato.sdk.interstitial.view.InterstitialAdActivity;
import com.smaato.sdk.nativead.view.NativeAdRendererImpl;
import com.smaato.sdk.nativead.view.RendererHelper;
import com.smaato.sdk.richmedia.widget.ClosableView;
import com.yandex.div.core.view2.errors.ErrorView;
import com.yandex.div.internal.widget.SelectView;
import com.yandex.div.internal.widget.SwitchView;
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper;
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity;

import io.bidmachine.PrivacySheetData;
import io.bidmachine.media3.ui.PlayerControlView;
import io.bidmachine.nativead.view.NativeAdOverlayContainer;
import io.bidmachine.nativead.view.VideoPlayerActivity;

import net.pubnative.lite.sdk.models.NativeAd;
import net.pubnative.lite.sdk.mraid.MRAIDView;

/**
 * One click listener shared by many views. Kind selects the handler and how target is cast, so a
 * target of the wrong type throws ClassCastException on click. Kinds 29 and above fall to the
 * default.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ClosableView.a((ClosableView) obj, view);
                return;
            case 1:
                ErrorView.a((ErrorView) obj, view);
                return;
            case 2:
                IntegrationInspectorActivity.d((IntegrationInspectorActivity) obj, view);
                return;
            case 3:
                InterstitialAdActivity.h((InterstitialAdActivity) obj, view);
                return;
            case 4:
                MRAIDView.p((MRAIDView) obj, view);
                return;
            case 5:
                MaterialButtonGroup.c((MaterialButtonGroup) obj, view);
                return;
            case 6:
                // Here target is the MaxNativeAd, not the view class.
                MaxNativeAdView.b((MaxNativeAd) obj, view);
                return;
            case 7:
                MixButton mixButton = (MixButton) obj;
                int initialValue = MixButton.initialValue;
                // The timestamp is set before performClick, so it is already current while the
                // click is handled.
                if (mixButton.isClickable()) {
                    mixButton.lastClickTime = System.currentTimeMillis();
                    mixButton.performClick();
                    return;
                }
                return;
            case 8:
                ((NativeAd) obj).onNativeClick(view);
                return;
            case 9:
                // Here target is PrivacySheetData, not the container.
                NativeAdOverlayContainer.a((PrivacySheetData) obj, view);
                return;
            case 10:
                NativeAdRendererImpl.b((NativeAdRendererImpl) obj, view);
                return;
            case 11:
                OutOfDateDialog outOfDateDialog = (OutOfDateDialog) obj;
                int defaultForce = OutOfDateDialog.DEFAULT_FORCE;
                // The clicked view is ignored; the click only finishes the dialog.
                outOfDateDialog.finish();
                return;
            case 12:
                OverflowMenuWrapper.a((OverflowMenuWrapper) obj, view);
                return;
            case 13:
                PlayerControlView.b((PlayerControlView) obj, view);
                return;
            case 14:
                androidx.media3.ui.PlayerControlView.b((androidx.media3.ui.PlayerControlView) obj, view);
                return;
            case 15:
                ProgressDialogFragment2 progressDialogFragment2 = (ProgressDialogFragment2) obj;
                int stateNone = ProgressDialogFragment2.STATE_NONE;
                DispatcherType dispatcherType = DispatcherHolder.dispatcher;
                // Launches on an IO-dispatcher scope and returns at once without waiting for the
                // coroutine.
                CoroutineLauncher.launch(KotlinHelpers.createScope(IoDispatcher.INSTANCE), null, null, new PollingLambda(progressDialogFragment2, null, 3), 3);
                return;
            case 16:
                // The argument order is reversed: the view comes first, and target is passed as a
                // Runnable.
                RendererHelper.b(view, (Runnable) obj);
                return;
            case 17:
                SelectView.a((SelectView) obj, view);
                return;
            case 18:
                SmaatoSdkViewDelegate.b((SmaatoSdkViewDelegate) obj, view);
                return;
            case 19:
                Snackbar.b((Snackbar) obj, view);
                return;
            case 20:
                StyledPlayerControlView.b((StyledPlayerControlView) obj, view);
                return;
            case 21:
                SwitchView.a((SwitchView) obj, view);
                return;
            case 22:
                VideoPlayerActivity.c((VideoPlayerActivity) obj, view);
                return;
            case 23:
                WatermarkImageButton.a((WatermarkImageButton) obj, view);
                return;
            case 24:
                io.bidmachine.rendering.internal.view.privacy.b.c((io.bidmachine.rendering.internal.view.privacy.b) obj, view);
                return;
            case 25:
                com.my.target.b0.a((com.my.target.b0) obj, view);
                return;
            case 26:
                // Target is cast to com.my.target.va.a even though the handler lives in b4.
                com.my.target.b4.b((com.my.target.va.a) obj, view);
                return;
            case 27:
                com.chartboost.sdk.impl.b9.b.a((com.chartboost.sdk.impl.b9) obj, view);
                return;
            case 28:
                com.my.target.c2.b((com.my.target.c2) obj, view);
                return;
            default:
                // Every kind not listed above lands here, so an unknown kind needs a target
                // castable to ck.
                com.my.target.ck.a((com.my.target.ck) obj, view);
                return;
        }
    }
}
