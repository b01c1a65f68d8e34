/*
 * Turns BidMachine banner callbacks into calls on the mediation BannerAdListener, logging each one
 * through IronLog. The listener and the layout params are fixed when the object is built, and the
 * params are passed with every successful load. Impressions are reported as opens. Load errors are
 * classed by BidMachineAdapter before they are forwarded. Show failures and expiry are only
 * logged.
 */
package com.ironsource.adapters.bidmachine.banner

import android.widget.FrameLayout
import com.appodeal.ads.l4
import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.logger.IronLog
import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError

class BidMachineBannerListener(
    private val listener: BannerAdListener,
    private val layoutParams: FrameLayout.LayoutParams,
) : BannerListener {

    override fun onAdShowFailed(ad: BannerView, bmError: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to show, errorCode = %s, errorMessage = %s", bmError.code, bmError.message))
    }

    override fun onAdImpression(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdLoadFailed(ad: BannerView, bmError: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", bmError.code, bmError.message))
        // The BMError code and message are passed through unchanged next to the type worked out
        // here.
        val errorType = BidMachineAdapter.getLoadErrorType(bmError)
        listener.onAdLoadFailed(errorType, bmError.code, bmError.message)
    }

    override fun onAdClicked(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdLoaded(ad: BannerView) {
        // auctionResult may be null, and orEmpty logs a null id as an empty string; a null or
        // empty id loads with no extra data, while any other id goes through l4.l under the key
        // "creativeId".
        val creativeId = ad.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose(String.format("creativeId = %s", creativeId.orEmpty()))
        if (!creativeId.isNullOrEmpty()) {
            listener.onAdLoadSuccess(ad, layoutParams, l4.l("creativeId", creativeId))
        } else {
            listener.onAdLoadSuccess(ad, layoutParams)
        }
    }

    override fun onAdExpired(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

}
