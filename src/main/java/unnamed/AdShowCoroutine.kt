/*
 * Runs one of four ad-related jobs, chosen by stateIndex, as a suspend function object. The jobs
 * are: reveal the secondary card and then show an ad, cache an MREC ad with a time limit, apply
 * the age-consent result, or a prefetch step that can mark ads as not ready. They share view
 * references, flags and LiveData through AdsManager, and the showing and consent jobs call back
 * into the activity passed in.
 */
package unnamed

import android.view.View
import androidx.cardview.widget.CardView
import com.appodeal.ads.Appodeal
import com.torbera.commons.MyMainActivity
import java.lang.ref.WeakReference
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AdShowCoroutine(
    private var activity: MyMainActivity?,
    private val stateIndex: Int,
) : suspend (CoroutineScope) -> Any {

    override suspend fun invoke(scope: CoroutineScope): Any {
        // Any index other than 0, 1 or 2 runs the prefetch job. The first two branches return a
        // Boolean and the last two return Unit.
        return when (stateIndex) {
            0 -> runShowCard()
            1 -> runCacheMrec()
            2 -> runConsent()
            else -> runPrefetch()
        }
    }

    private suspend fun runShowCard(): Any {
        val act = activity

        // The weak reference is tried first. On a miss, the stored view id is looked up in the
        // activity and the card found is cached as a new weak reference, so later calls skip the
        // lookup.
        val card = AdsManager.secondaryCardRef?.get()
            ?: AdsManager.secondaryCardId?.let { id ->
                act!!.findViewById<CardView>(id)?.also {
                    AdsManager.secondaryCardRef = WeakReference(it)
                }
            }

        if (card == null) return false

        card.visibility = View.VISIBLE

        AdsManager.fadeInCard(card, 60)

        val delayMs = 1500
        // The 1.5 s pause starts after the fade begins, so the banner and the ad appear only after
        // the card has been fading in.
        delay(delayMs.milliseconds)

        AdsManager.bannerViewRef?.get()?.visibility = View.VISIBLE

        // The consent task is launched on the IO scope without waiting for it, so the ad is shown
        // while it runs.
        if (!AdsManager.consentChecked) {
            AdsManager.ioScope.launch { AdsTask(2, null, 1).invoke(this) }
        }

        return Appodeal.show(act!!, 64)
    }

    private suspend fun runCacheMrec(): Any {
        AdsManager.mrecDeferred = ConsentActivityHolder()

        val curAct = MyMainActivity.current

        withContext(Dispatchers.Main, AppodealViewLoader(curAct, null, 1))

        val view = AdsManager.mrecViewRef?.get()
        // A missing MREC view or current activity ends the job with false before anything is
        // cached.
        if (view == null || curAct == null) return false

        Appodeal.cache(curAct, 256)

        val timeoutMs = 10000
        // Waits at most 10 s for the second AdsTask. A timeout yields null, which is returned as
        // false.
        return (withTimeoutOrNull(timeoutMs.milliseconds, AdsTask(2, null, 3)) as Boolean?) ?: false
    }

    private suspend fun runConsent(): Any {
        // Suspends until checkUserAccess resumes the continuation, or continues at once if it
        // returns a value, so the targeting type is read only after the check.
        suspendCoroutineUninterceptedOrReturn<Any?> { AgeSignalsConsent.checkUserAccess(it) }
        Appodeal.setChildDirectedTreatment(
            AgeSignalsConsent.getAdTargetingType() == AdTargetingType.CONTEXTUAL
        )
        activity!!.onStorageReady()
        return Unit
    }

    private suspend fun runPrefetch(): Any {
        val act = activity
        val shouldWait = withContext(Dispatchers.Main, AppodealViewLoader(act, null, 2)) as Boolean
        // Only a true result from the loader sets readiness to false and the load state to 3.
        if (shouldWait) {
            AdsManager.readyLiveData.value = false
            AdsManager.loadStateLiveData.value = 3
        }
        return Unit
    }
}
