// Stand-in for the Appodeal ads SDK (com.appodeal.ads), which no reachable registry serves: only
// the members the app calls. There is no ad network here. It initialises, and a banner or MREC
// shown goes into the view set for it as a plain placeholder. No rewarded video is ever available,
// unless a test's own call (testRewardedVideos) gives one; showing it reports it watched or not.
package com.appodeal.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.appodeal.ads.initializing.ApdInitializationCallback

object Appodeal {
    const val BANNER = 4
    const val BANNER_VIEW = 64
    const val REWARDED_VIDEO = 128
    const val MREC = 256
    const val NATIVE = 512

    @Volatile
    var childDirected = false
        private set

    /** Rewarded videos a test offers, each true when it is to be watched to the end. */
    @JvmField val testRewardedVideos = ArrayList<Boolean>()

    private var initializedTypes = 0
    private var loadedTypes = 0
    private var bannerViewId = 0
    private var mrecViewId = 0
    private var bannerCallbacks: BannerCallbacks? = null
    private var mrecCallbacks: MrecCallbacks? = null
    private var rewardedCallbacks: RewardedVideoCallbacks? = null

    /** The ad network's server, which the app's ad-blocker check looks up. */
    @JvmStatic
    fun getEndpoint() = "https://a.appodeal.com/"

    @JvmStatic
    fun setChildDirectedTreatment(value: Boolean) {
        childDirected = value
    }

    @JvmStatic
    fun initialize(context: Context, appKey: String, adTypes: Int, callback: ApdInitializationCallback) {
        initializedTypes = initializedTypes or adTypes
        callback.onInitializationFinished(emptyList())
    }

    @JvmStatic fun isInitialized(adType: Int) = initializedTypes and adType == adType

    @JvmStatic fun setBannerCallbacks(callbacks: BannerCallbacks) { bannerCallbacks = callbacks }
    @JvmStatic fun setMrecCallbacks(callbacks: MrecCallbacks) { mrecCallbacks = callbacks }
    @JvmStatic fun setRewardedVideoCallbacks(callbacks: RewardedVideoCallbacks) { rewardedCallbacks = callbacks }
    @JvmStatic fun setBannerViewId(id: Int) { bannerViewId = id }
    @JvmStatic fun setMrecViewId(id: Int) { mrecViewId = id }

    /** Loads the ads of the given types: placeholders load, a rewarded video only when a test gave one. */
    @JvmStatic
    fun cache(activity: Activity, adTypes: Int) {
        if (adTypes and MREC != 0) { loadedTypes = loadedTypes or MREC; mrecCallbacks?.onMrecLoaded(false) }
        if (adTypes and BANNER_VIEW != 0) { loadedTypes = loadedTypes or BANNER_VIEW; bannerCallbacks?.onBannerLoaded(50, false) }
        if (adTypes and REWARDED_VIDEO != 0) {
            if (testRewardedVideos.isEmpty()) rewardedCallbacks?.onRewardedVideoFailedToLoad()
            else { loadedTypes = loadedTypes or REWARDED_VIDEO; rewardedCallbacks?.onRewardedVideoLoaded(false) }
        }
    }

    @JvmStatic fun isLoaded(adTypes: Int) = loadedTypes and adTypes != 0
    @JvmStatic fun canShow(adTypes: Int) = isLoaded(adTypes)

    @JvmStatic
    fun destroy(adTypes: Int) {
        loadedTypes = loadedTypes and adTypes.inv()
    }

    /** Shows a loaded ad: a banner or MREC as a placeholder in its view, a rewarded video at once. */
    @JvmStatic
    fun show(activity: Activity, adTypes: Int): Boolean {
        val type = listOf(BANNER_VIEW, MREC, REWARDED_VIDEO).firstOrNull { adTypes and it != 0 && isLoaded(it) }
            ?: return false
        if (type == REWARDED_VIDEO) {
            loadedTypes = loadedTypes and REWARDED_VIDEO.inv()
            val watched = testRewardedVideos.removeAt(0)
            rewardedCallbacks?.run {
                onRewardedVideoShown()
                if (watched) onRewardedVideoFinished(1.0, "coin")
                onRewardedVideoClosed(watched)
            }
            return true
        }
        val view = activity.findViewById<android.view.ViewGroup>(if (type == MREC) mrecViewId else bannerViewId)
            ?: return false
        view.removeAllViews()
        view.addView(TextView(activity).apply {
            text = if (type == MREC) "Ad (MREC)" else "Ad (banner)"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
            minHeight = if (type == MREC) 250 else 50
        })
        if (type == MREC) mrecCallbacks?.onMrecShown() else bannerCallbacks?.onBannerShown()
        return true
    }
}

interface BannerCallbacks {
    fun onBannerLoaded(height: Int, isPrecache: Boolean)
    fun onBannerFailedToLoad()
    fun onBannerShown()
    fun onBannerShowFailed()
    fun onBannerClicked()
    fun onBannerExpired()
}

interface MrecCallbacks {
    fun onMrecLoaded(isPrecache: Boolean)
    fun onMrecFailedToLoad()
    fun onMrecShown()
    fun onMrecShowFailed()
    fun onMrecClicked()
    fun onMrecExpired()
}

interface NativeCallbacks {
    fun onNativeLoaded()
    fun onNativeFailedToLoad()
    fun onNativeShown(nativeAd: NativeAd)
    fun onNativeShowFailed(nativeAd: NativeAd)
    fun onNativeClicked(nativeAd: NativeAd)
    fun onNativeExpired()
}

interface RewardedVideoCallbacks {
    fun onRewardedVideoLoaded(isPrecache: Boolean)
    fun onRewardedVideoFailedToLoad()
    fun onRewardedVideoShown()
    fun onRewardedVideoShowFailed()
    fun onRewardedVideoFinished(amount: Double, currency: String)
    fun onRewardedVideoClosed(finished: Boolean)
    fun onRewardedVideoExpired()
    fun onRewardedVideoClicked()
}
