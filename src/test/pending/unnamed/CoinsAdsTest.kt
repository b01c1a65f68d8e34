package unnamed

import android.content.DialogInterface
import android.view.View
import com.appodeal.ads.Appodeal
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rewarded video and the coin gate. These two tests join CoinsTest (in src/test/java) when
 * AdCallbackHandler.kt and SavePageCountAction.kt join the build with MainActivity's closure; they
 * use its helpers (idle, showSheet, press, dialogText); its @After then also clears
 * Appodeal.testRewardedVideos and sets NetworkCheck.started back to false (initAds starts the check).
 */
class CoinsAdsTest : CoinsTest() {
    @Test
    fun aRewardedVideoWatchedToTheEndEarnsOneCoin() {
        AdsManager.initAds("key", null, null, 0, 0, 0, 4, ColorProvider(2))
        idle()
        Appodeal.testRewardedVideos.add(true)
        val sheet = showSheet()
        val before = PurchaseSync.countLiveData.value ?: 0
        sheet.btnLoadAd.performClick()
        idle()
        assertEquals(View.VISIBLE, sheet.btnOpenAd.visibility)
        sheet.btnOpenAd.performClick()
        idle()
        assertEquals(before + 1, PurchaseSync.countLiveData.value)
    }

    @Test
    fun aWriteThatCostsMoreCoinsThanThereAreShowsNotEnoughCoins() {
        PurchaseSync.countLiveData.value = 0
        val write = ProcessingStartCoroutine(SettingsScreen(), false, FileSystemType.FAT32, false, false, false, BootImageInfo(), 1)
        MainScope().launch { FormatTask(1, DialogHelper.getString(StringResources.all_data_will_be_deleted), write, null).invoke(this) }
        idle()
        press(DialogInterface.BUTTON_POSITIVE)
        idle()
        val message = dialogText(android.R.id.message) ?: ""
        assertTrue(message, message.startsWith(DialogHelper.getString(StringResources.you_don_t_have_enough_coins_to_start_processing_required_coins)))
        assertEquals(0, PurchaseSync.countLiveData.value)
    }
}
