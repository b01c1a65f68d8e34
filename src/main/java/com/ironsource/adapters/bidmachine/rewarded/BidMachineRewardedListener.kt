/*
 * Turns BidMachine rewarded ad callbacks into calls on the mediation RewardedVideoAdListener,
 * logging each through IronLog. Impressions become opens, rewards and clicks are passed straight
 * on, and load failures get an error type from BidMachineAdapter. Unlike the banner and
 * interstitial listeners, this one reports expiry to the mediation layer, as a load failure.
 * Closes are forwarded without the finished flag.
 */
package com.ironsource.adapters.bidmachine.rewarded

import com.appodeal.ads.l4
import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.utils.BMError

class BidMachineRewardedListener(
    private val listener: RewardedVideoAdListener
) : RewardedListener {

    override fun onAdShowFailed(rewardedAd: RewardedAd, bmError: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to show, errorCode = %s, errorMessage = %s", bmError.code, bmError.message))
        listener.onAdShowFailed(bmError.code, bmError.message)
    }

    override fun onAdImpression(rewardedAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdLoadFailed(rewardedAd: RewardedAd, bmError: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", bmError.code, bmError.message))
        val errorType = BidMachineAdapter.getLoadErrorType(bmError)
        listener.onAdLoadFailed(errorType, bmError.code, bmError.message)
    }

    /**
     * The reward call carries no amount or name; it only signals that BidMachine granted the
     * reward.
     */
    override fun onAdRewarded(rewardedAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }

    override fun onAdClicked(rewardedAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * Expiry is turned into a load failure of internal type with the fixed code 1001 and the
     * message "Ad expired", so the mediation layer treats the loaded ad as no longer usable.
     */
    override fun onAdExpired(rewardedAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1001, "Ad expired")
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        // When auctionResult is null or the creativeId is empty, the success call goes out with no
        // extra data; any other id is passed through l4.l under the key "creativeId".
        val creativeId = rewardedAd.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose(String.format("creativeId = %s", creativeId.orEmpty()))
        if (!creativeId.isNullOrEmpty()) {
            listener.onAdLoadSuccess(l4.l("creativeId", creativeId))
        } else {
            listener.onAdLoadSuccess()
        }
    }

    /**
     * Whether or not the ad was finished, the same onAdClosed call is made.
     */
    override fun onAdClosed(rewardedAd: RewardedAd, finished: Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
