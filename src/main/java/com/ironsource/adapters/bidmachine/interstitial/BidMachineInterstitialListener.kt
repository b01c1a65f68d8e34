/*
 * Turns BidMachine interstitial callbacks into calls on the mediation InterstitialAdListener,
 * logging each through IronLog. Every callback except expiry is forwarded: impressions become
 * opens, show failures pass on the BidMachine code and message, and load failures first get an
 * error type from BidMachineAdapter. On a load the creative id, when there is one, goes along with
 * the success call.
 */
package com.ironsource.adapters.bidmachine.interstitial

import com.appodeal.ads.l4
import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

class BidMachineInterstitialListener(
    private val listener: InterstitialAdListener
) : InterstitialListener {

    override fun onAdShowFailed(interstitialAd: InterstitialAd, bmError: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to show, errorCode = %s, errorMessage = %s", bmError.code, bmError.message))
        listener.onAdShowFailed(bmError.code, bmError.message)
    }

    override fun onAdImpression(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdLoadFailed(interstitialAd: InterstitialAd, bmError: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", bmError.code, bmError.message))
        val errorType = BidMachineAdapter.getLoadErrorType(bmError)
        listener.onAdLoadFailed(errorType, bmError.code, bmError.message)
    }

    /**
     * The finished flag is not passed on, so an interstitial closed early and one watched to the
     * end both arrive as the same onAdClosed call.
     */
    override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // A null auctionResult and an empty creativeId both lead to the no-argument success call;
        // only a non-empty id goes through l4.l under the key "creativeId".
        val creativeId = interstitialAd.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose(String.format("creativeId = %s", creativeId.orEmpty()))
        if (!creativeId.isNullOrEmpty()) {
            listener.onAdLoadSuccess(l4.l("creativeId", creativeId))
        } else {
            listener.onAdLoadSuccess()
        }
    }

    override fun onAdClicked(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * Expiry is only logged, so the mediation listener gets no call when a loaded interstitial
     * expires.
     */
    override fun onAdExpired(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }
}
