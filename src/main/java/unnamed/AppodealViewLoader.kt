/*
 * Performs one ad step chosen by mode. A mode of 0 binds the banner view and 1 binds the MREC
 * view. Any other value tries to show a loaded rewarded video and returns whether it appeared.
 * Bound views are kept in AdsManager as weak references, so a view is looked up again only after
 * the earlier one was collected or never found.
 */
package unnamed

import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerView
import com.appodeal.ads.MrecView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.commons.MyMainActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

class AppodealViewLoader(
    private val activity: MyMainActivity?,
    continuation: Any?,
    private val mode: Int
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope) = run()

    fun run(): Any? = when (mode) {
        0 -> {
            // A live cached view skips the lookup, and setBannerViewId runs only when the
            // container id resolves to a BannerView.
            if (AdsManager.bannerViewRef?.get() == null) {
                (activity!!.findViewById<BannerView>(AdsManager.bannerContainerId!!))?.let {
                    AdsManager.bannerViewRef = WeakReference(it)
                    Appodeal.setBannerViewId(AdsManager.bannerContainerId!!)
                }
            }
            Unit
        }
        1 -> {
            if (AdsManager.mrecViewRef?.get() == null) {
                AdsManager.mrecContainerId?.let { containerId ->
                    activity!!.findViewById<MrecView>(containerId)?.let {
                        AdsManager.mrecViewRef = WeakReference(it)
                        Appodeal.setMrecViewId(AdsManager.mrecContainerId!!)
                    }
                }
            }
            Unit
        }
        else -> { // Rewarded video
            try {
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    if (Appodeal.canShow(Appodeal.REWARDED_VIDEO)) {
                        val wasShown = Appodeal.show(activity!!, Appodeal.REWARDED_VIDEO)
                        // An ad that was loaded and allowed to show but failed to appear is
                        // destroyed through AdsManager.
                        if (!wasShown) {
                            AdsManager.destroyAd(Appodeal.REWARDED_VIDEO)
                        }
                        wasShown
                    } else {
                        false
                    }
                } else {
                    false
                }
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
                false
            } finally {
                // This runs after success, a false result and exceptions alike, so readiness is
                // cleared after every show attempt.
                AdsManager.readyLiveData.value = false
            }
        }
    }
}
