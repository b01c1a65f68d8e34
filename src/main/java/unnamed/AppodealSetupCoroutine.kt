/*
 * Runs one of two jobs for the main screen, chosen by the mode. Mode 0 checks whether the top
 * fragment may be left: it either shows a "please wait" toast or updates the USB permission
 * dialog. Any other mode waits for consent and then initialises Appodeal ads in the banner and
 * MREC cards. The class wraps that suspend function as a suspend lambda so it can be launched as a
 * coroutine body.
 */
package unnamed

import androidx.cardview.widget.CardView
import com.appodeal.ads.Appodeal
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.rufus.MainActivity
import kotlin.coroutines.Continuation
import kotlin.time.DurationUnit
import kotlinx.coroutines.CoroutineScope
import kotlin.time.toDuration

/** The same as a coroutine body, as the main screen's listeners start it. */
class AppodealSetupCoroutine(val activity: MainActivity, continuation: Continuation<*>?, val mode: Int) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The scope is ignored; the call just forwards the activity and mode stored in the
     * constructor.
     */
    override suspend fun invoke(scope: CoroutineScope) = appodealSetupCoroutine(activity, mode)
}

// Mode 0 checks whether the current screen may be left; any other mode initialises Appodeal ads.
suspend fun appodealSetupCoroutine(
    activity: MainActivity,
    mode: Int
) {
    if (mode == 0) {
        val fragments = activity.supportFragmentManager.fragments
        // A null from ListUtils.lastOrNull ends the call with neither a dialog update nor a toast.
        val topFragment = ListUtils.lastOrNull(fragments) ?: return
        // A non-BaseFragment and a leavable BaseFragment both update the dialog. Only a
        // BaseFragment whose canLeave() is false gets the toast instead.
        if (topFragment !is BaseFragment) {
            UsbPermissionHelper.updateDialog(false)
        } else if (!topFragment.canLeave()) {
            DiskBootSetup.showToastOnMainThread(DialogHelper.getString(StringResources.please_wait_for_the_operation_to_complete))
        } else {
            UsbPermissionHelper.updateDialog(false)
        }
        return
    }
    try {
        // Blocks in 3-second steps for as long as DebugFlags.e stays true, so ads are not
        // initialised until it clears.
        while (DebugFlags.e) {
            DelayConstants.delay(3000.toDuration(DurationUnit.MILLISECONDS))
        }
        // The child-directed flag is true only when the stored consent equals CONTEXTUAL.
        Appodeal.setChildDirectedTreatment(AgeSignalsConsent.consent == ConsentLevel.CONTEXTUAL)
        var i = 0
        var consentOk = AdsManager.checkConsent(activity, DialogHelper.getString(AppStringResourceIds.appodealKey))
        // If the first check fails, i becomes 1, the code waits 1 s and checks again. If that also
        // fails, i becomes 2, it waits 1 s more and breaks. That is at most two checks and two
        // seconds, and initAds runs whatever the outcome.
        while (!consentOk) {
            i++
            DelayConstants.delay(1000.toDuration(DurationUnit.MILLISECONDS))
            if (i >= 2) break
            consentOk = AdsManager.checkConsent(activity, DialogHelper.getString(AppStringResourceIds.appodealKey))
        }
        val bannerTopContainer = activity.findViewById<CardView?>(IdRes.banner_card_view)
        val bannerBottomContainer = activity.findViewById<CardView?>(IdRes.mrec_card_view)
        AdsManager.initAds(
            DialogHelper.getString(AppStringResourceIds.appodealKey),
            bannerTopContainer,
            bannerBottomContainer,
            IdRes.appodealMRecView,
            IdRes.appodealNativeView,
            IdRes.appodealBannerView,
            4,
            ColorProvider(2)
        )
    } catch (e: Exception) {
        // An init failure is reported to Crashlytics, and suCheckRunning is reset to false.
        FirebaseCrashlytics.getInstance().recordException(e)
        activity.suCheckRunning.set(false)
    }
}
