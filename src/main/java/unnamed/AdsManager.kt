package unnamed

import android.app.Activity
import android.os.CountDownTimer
import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerView
import com.appodeal.ads.MrecView
import com.torbera.commons.MyApplication
import com.torbera.commons.MyMainActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The app's ads: consent, then the ad network's start with the banner and MREC cards of the main
 * screen, which stay hidden until the network is ready. Also called AdManager and AdsController.
 */
object AdsManager {
    @Volatile
    var isInitialized = false

    @Volatile
    var isLoading: Boolean? = null

    @JvmField val readyLiveData = MutableLiveData(false)
    @JvmField val adsDisabledLiveData = MutableLiveData(false)
    @JvmField val loadStateLiveData = MutableLiveData(0)
    @JvmField val countLiveData = MutableLiveData(0)

    /** The MREC card (primary) and the banner card (secondary: AdShowCoroutine 0 shows the banner in it) of the main screen. */
    @JvmField var primaryCardRef = WeakReference<CardView?>(null)
    @JvmField var secondaryCardRef = WeakReference<CardView?>(null)
    @JvmField @Volatile var contentShown = false
    @JvmField @Volatile var consentChecked = false
    @JvmField var countDownTimer: CountDownTimer? = null

    /** The answers awaited while an ad loads; the ad callbacks give them (interstitial: the rewarded video). */
    @JvmField @Volatile var bannerDeferred: ConsentActivityHolder? = null
    @JvmField @Volatile var mrecDeferred: ConsentActivityHolder? = null
    @JvmField @Volatile var nativeDeferred: ConsentActivityHolder? = null
    @JvmField @Volatile var interstitialDeferred: ConsentActivityHolder? = null

    /** The ad views in the cards and their ids. */
    @JvmField var bannerViewRef: WeakReference<BannerView>? = null
    @JvmField var mrecViewRef: WeakReference<MrecView>? = null
    @JvmField var bannerContainerId: Int? = null
    @JvmField var mrecContainerId: Int? = null
    @JvmField var nativeAdViewId: Int? = null
    @JvmField var secondaryCardId: Int? = null

    @JvmField val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** The ad callbacks' follow-up steps, on the main thread. */
    @JvmField val eventScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField val rewardScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /** The gap's countdown after a rewarded video. */
    @JvmField @Volatile var sessionJob: Job? = null

    /** When ads were shown (milliseconds), saved with the preferences. */
    @JvmField val showTimes = ArrayList<Long>()
    @JvmField val showTimesLock = Any()

    /** True once the consent that the ads need is settled: its status asked (FileOperationCoroutine 0), then its form shown where required and closed without an error (CoroutineTask2 0). */
    suspend fun checkConsent(activity: Activity, appKey: String): Boolean {
        val status = AdCallbackHolder()
        withContext(Dispatchers.Main, FileOperationCoroutine(activity, appKey, status, null, 0) as suspend CoroutineScope.() -> Any?)
        if (!status.await()) return false
        val form = AdCallbackHolder()
        withContext(Dispatchers.Main, CoroutineTask2(activity, form, null, 0) as suspend CoroutineScope.() -> Any?)
        return form.await()
    }

    fun initAds(
        appKey: String, bannerCard: CardView?, mrecCard: CardView?, mrecViewId: Int, nativeViewId: Int,
        bannerViewId: Int, adTypes: Int, colors: ColorProvider
    ) {
        NetworkCheck.startOnce()
        primaryCardRef = WeakReference(mrecCard)
        secondaryCardRef = WeakReference(bannerCard)
        secondaryCardId = bannerCard?.id
        mrecContainerId = mrecViewId
        nativeAdViewId = nativeViewId
        bannerContainerId = bannerViewId
        isLoading = true
        val started = ConsentActivityHolder()
        eventScope.launch {
            isInitialized = started.await() == true
            isLoading = false
            // The coins sheet reads the new state.
            readyLiveData.value = readyLiveData.value
            refresh()
            val activity = MyMainActivity.current
            if (isInitialized && activity != null) {
                tryShowBanner(activity)
                // The MREC card's ad: loaded into its view (AdShowCoroutine 1), then shown.
                if (AdShowCoroutine(activity, 1).invoke(this) == true) mrecViewRef?.get()?.let { showMrecAd(activity, it) }
            }
        }
        Appodeal.setBannerCallbacks(SectorUtils)
        Appodeal.setMrecCallbacks(SectorUtils)
        Appodeal.setRewardedVideoCallbacks(SectorUtils)
        val types = Appodeal.BANNER_VIEW or Appodeal.MREC or Appodeal.REWARDED_VIDEO or Appodeal.NATIVE
        Appodeal.initialize(MyApplication.current, appKey, types, AppodealInitCallback(started))
    }

    /** Loads a rewarded video (the coins sheet's "load ad"): true once it is there, false after 30 seconds without. */
    suspend fun prepareInterstitial(activity: Activity): Boolean {
        val loaded = ConsentActivityHolder()
        interstitialDeferred = loaded
        withContext(Dispatchers.Main) { adsDisabledLiveData.value = true }
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO)
        val answer = withTimeoutOrNull(30000) { loaded.await() } == true
        if (!answer) withContext(Dispatchers.Main) { adsDisabledLiveData.value = false }
        return answer
    }

    /** The main screen's banner: its view bound and loaded, then its card shown (AdShowCoroutine 0); false when it did not load within 10 seconds. */
    suspend fun tryShowBanner(activity: MyMainActivity): Any {
        val loaded = ConsentActivityHolder()
        bannerDeferred = loaded
        withContext(Dispatchers.Main) { AppodealViewLoader(activity, null, 0).run() }
        Appodeal.cache(activity, Appodeal.BANNER_VIEW)
        if (withTimeoutOrNull(10000) { loaded.await() } != true) return false
        return withContext(Dispatchers.Main) { AdShowCoroutine(activity, 0).invoke(this) }
    }

    fun destroyAd(adTypes: Int) = Appodeal.destroy(adTypes)

    fun fadeInCard(card: CardView, millis: Int) {
        card.alpha = 0f
        card.animate().alpha(1f).setDuration(millis.toLong())
    }

    /** Marks the network ready or not and shows or hides the ad cards to match. */
    fun initialize(ready: Boolean) {
        isInitialized = ready
        refresh()
    }

    /** Hides an ad type's view: 256 the MREC card, 512 the native ad view, any other the banner card. */
    fun hideAd(adType: Int) {
        val view = when (adType) {
            256 -> primaryCardRef.get()
            512 -> nativeAdViewId?.let { MyMainActivity.current?.findViewById<android.view.View>(it) }
            else -> secondaryCardRef.get()
        } ?: return
        view.post { view.visibility = android.view.View.GONE }
    }

    /** The ad cards show only while the network is ready. */
    fun refresh() {
        val visibility = if (isInitialized) android.view.View.VISIBLE else android.view.View.GONE
        primaryCardRef.get()?.let { card -> card.post { card.visibility = visibility } }
        secondaryCardRef.get()?.let { card -> card.post { card.visibility = visibility } }
    }
}

typealias AdManager = AdsManager
typealias AdsController = AdsManager

/** The colours handed to the native ad views (kind 2: the main screen's). */
class ColorProvider(val kind: Int)
