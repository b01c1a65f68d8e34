package unnamed

import android.app.Activity
import android.os.CountDownTimer
import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import com.appodeal.ads.Appodeal
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.torbera.commons.MyApplication
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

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

    /** The banner card (primary) and the MREC card (secondary) of the main screen. */
    @JvmField var primaryCardRef = WeakReference<CardView?>(null)
    @JvmField var secondaryCardRef = WeakReference<CardView?>(null)
    @JvmField @Volatile var contentShown = false
    @JvmField @Volatile var consentChecked = false
    @JvmField var countDownTimer: CountDownTimer? = null

    /** When ads were shown (milliseconds), saved with the preferences. */
    @JvmField val showTimes = ArrayList<Long>()
    @JvmField val showTimesLock = Any()

    /** The scope of the ads' background work, and its countdown job (BlockDeviceTask 0). */
    @JvmField val ioScope = CoroutineScope(Dispatchers.IO)
    @JvmField @Volatile var sessionJob: Job? = null

    /** True once the consent that the ads need is settled. */
    suspend fun checkConsent(activity: Activity, appKey: String): Boolean =
        ConsentManager.getPrivacyOptionsRequirementStatus() != PrivacyOptionsRequirementStatus.Unknown

    fun initAds(
        appKey: String, bannerCard: CardView?, mrecCard: CardView?, mrecViewId: Int, nativeViewId: Int,
        bannerViewId: Int, adTypes: Int, colors: ColorProvider
    ) {
        NetworkCheck.startOnce()
        primaryCardRef = WeakReference(bannerCard)
        secondaryCardRef = WeakReference(mrecCard)
        isLoading = true
        Appodeal.initialize(MyApplication.current, appKey, adTypes) { errors ->
            isInitialized = errors.isEmpty()
            isLoading = false
            readyLiveData.postValue(isInitialized)
            refresh()
        }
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
