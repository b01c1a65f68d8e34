/*
 * Bridges the ad SDK's banner, MREC, native and rewarded-video callbacks to AdsManager, and also
 * holds a few unrelated helpers. Each load callback completes that format's deferred with true or
 * false, so a coroutine waiting on it resumes with the outcome. Expiry callbacks call
 * AdsManager.destroyAd with a per-format code. Rewarded-video events also launch follow-up
 * coroutines on AdsManager's event and reward scopes, and a failed show takes the same path as a
 * close.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.appodeal.ads.BannerCallbacks
import com.appodeal.ads.MrecCallbacks
import com.appodeal.ads.NativeAd
import com.appodeal.ads.NativeCallbacks
import com.appodeal.ads.RewardedVideoCallbacks
import com.torbera.commons.MyMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SectorUtils : BannerCallbacks, MrecCallbacks,
    NativeCallbacks, RewardedVideoCallbacks {

    // ── Shared helpers ──────────────────────────────────────────────────────

    // Converts a linear sector address to cylinder/head/sector (255 heads, 63 sectors per track).
    @JvmStatic
    fun toChs(lba: Long): Chs {
        // 16450559 is 1024 × 16065 − 1, the last address whose cylinder still fits in 0..1023; any
        // address past it clamps to the maximum (1023, 254, 63).
        if (lba > 16450559L) return Chs(1023, 254, 63)
        val sector = (lba % 63L + 1L).toInt()
        // 16065 is 255 × 63 sectors per cylinder. For lba 100: sector is 100 % 63 + 1 = 38, head
        // is 100 / 63 % 255 = 1, and cylinder is 0. For lba 16065 the result is (1, 0, 1).
        return Chs((lba / 16065L).toInt(), (lba / 63L % 255L).toInt(), sector)
    }

    @JvmStatic
    fun openStoreListing(context: Context) {
        val pkg = context.packageName
        // Tries the market: scheme first. When no app handles it, startActivity throws
        // ActivityNotFoundException, and the web store URL for the same package opens instead.
        try {
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$pkg"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    // ── Startup checks ──────────────────────────────────────────────────────

    suspend fun runStartupChecks(activity: MyMainActivity) {
        // StartupCheckTask runs on the IO dispatcher, and its Boolean result decides whether the
        // main-thread step for the activity runs.
        val collected = withContext(Dispatchers.IO, StartupCheckTask(2, null, 1))

        if (collected) {
            withContext(Dispatchers.Main, CoroutineTask(activity, null, 22) as suspend CoroutineScope.() -> Any?)
        }
    }

    // ── BannerCallbacks ─────────────────────────────────────────────────────

    override fun onBannerLoaded(height: Int, isPrecache: Boolean) {
        // complete has no effect after the first call, so only the first load result reaches the
        // waiter. When no deferred is pending, the call does nothing.
        AdsManager.bannerDeferred?.complete(true)
    }

    override fun onBannerFailedToLoad() {
        AdsManager.bannerDeferred?.complete(false)
    }

    override fun onBannerShown() {}
    override fun onBannerExpired() {
        AdsManager.destroyAd(64)
    }

    override fun onBannerClicked() {}
    override fun onBannerShowFailed() {}

    // ── MrecCallbacks ───────────────────────────────────────────────────────

    override fun onMrecLoaded(isPrecache: Boolean) {
        AdsManager.mrecDeferred?.complete(true)
    }

    override fun onMrecFailedToLoad() {
        AdsManager.mrecDeferred?.complete(false)
    }

    override fun onMrecShown() {}
    override fun onMrecExpired() {
        AdsManager.destroyAd(256)
    }
    override fun onMrecClicked() {}
    override fun onMrecShowFailed() {}

    // ── NativeCallbacks ─────────────────────────────────────────────────────

    override fun onNativeLoaded() {
        AdsManager.nativeDeferred?.complete(true)
    }

    override fun onNativeFailedToLoad() {
        AdsManager.nativeDeferred?.complete(false)
    }

    override fun onNativeShown(nativeAd: NativeAd) {}
    override fun onNativeShowFailed(nativeAd: NativeAd) {}
    override fun onNativeExpired() {
        AdsManager.destroyAd(512)
    }
    override fun onNativeClicked(nativeAd: NativeAd) {}

    // ── RewardedVideoCallbacks ──────────────────────────────────────────────

    override fun onRewardedVideoLoaded(isPrecache: Boolean) {
        // Rewarded-video loads report through interstitialDeferred.
        AdsManager.interstitialDeferred?.complete(true)
        AdsManager.eventScope.launch(block = AdDelayCoroutine(2, null, 16))
    }

    override fun onRewardedVideoFailedToLoad() {
        AdsManager.interstitialDeferred?.complete(false)
        AdsManager.eventScope.launch(block = AdDelayCoroutine(2, null, 13))
    }

    override fun onRewardedVideoShown() {}

    override fun onRewardedVideoFinished(value: Double, name: String) {
        AdsManager.rewardScope.launch(block = AdDelayCoroutine(2, null, 15))
    }

    override fun onRewardedVideoClosed(finished: Boolean) {
        // Closing destroys the ad, cancels the current session job, runs BlockDeviceTask on the
        // reward scope and then posts the close event.
        AdsManager.destroyAd(128)
        AdsManager.sessionJob?.cancel(null)
        AdsManager.rewardScope.launch { BlockDeviceTask(0, 0, 0).run() }
        AdsManager.eventScope.launch(block = AdDelayCoroutine(2, null, 11))
    }

    override fun onRewardedVideoExpired() {
        AdsManager.destroyAd(128)
        AdsManager.eventScope.launch(block = AdDelayCoroutine(2, null, 12))
    }

    override fun onRewardedVideoShowFailed() {
        // A failed show is handled as a close with finished set to false.
        onRewardedVideoClosed(false)
    }

    override fun onRewardedVideoClicked() {}
}
