package unnamed

import android.app.Activity
import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import com.appodeal.ads.Appodeal
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.torbera.commons.MyApplication
import java.lang.ref.WeakReference

/**
 * The app's ads: consent, then the ad network's start with the banner and MREC cards of the main
 * screen, which stay hidden until the network is ready. Also called AdManager and AdsController.
 */
object AdsManager {
    @Volatile
    var isInitialized = false

    @Volatile
    var isLoading: Boolean? = null

    val readyLiveData = MutableLiveData(false)
    val adsDisabledLiveData = MutableLiveData(false)
    val loadStateLiveData = MutableLiveData(0)
    val countLiveData = MutableLiveData(0)

    var bannerCardRef = WeakReference<CardView?>(null)
    var mrecCardRef = WeakReference<CardView?>(null)

    /** True once the consent that the ads need is settled. */
    suspend fun checkConsent(activity: Activity, appKey: String): Boolean =
        ConsentManager.getPrivacyOptionsRequirementStatus() != PrivacyOptionsRequirementStatus.Unknown

    fun initAds(
        appKey: String, bannerCard: CardView?, mrecCard: CardView?, mrecViewId: Int, nativeViewId: Int,
        bannerViewId: Int, adTypes: Int, colors: ColorProvider
    ) {
        NetworkCheck.startOnce()
        bannerCardRef = WeakReference(bannerCard)
        mrecCardRef = WeakReference(mrecCard)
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
        bannerCardRef.get()?.let { card -> card.post { card.visibility = visibility } }
        mrecCardRef.get()?.let { card -> card.post { card.visibility = visibility } }
    }
}

typealias AdManager = AdsManager
typealias AdsController = AdsManager

/** The colours handed to the native ad views (kind 2: the main screen's). */
class ColorProvider(val kind: Int)
