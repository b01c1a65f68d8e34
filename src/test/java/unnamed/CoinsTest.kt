package unnamed

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.appodeal.ads.Appodeal
import com.torbera.commons.MyMainActivity
import com.torbera.rufus.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The main activity's part that the coins sheet needs: a current MyMainActivity. */
class CoinsTestActivity : MyMainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
    override fun onStorageReady() {}
}

@RunWith(RobolectricTestRunner::class)
class CoinsTest {
    lateinit var activity: CoinsTestActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(CoinsTestActivity::class.java).setup().get()
        // The product ids and the client, as MainActivityCoroutine 8 sets them up.
        BillingManager.lastMessage = "item_5_coins"
        BillingManager.lastProductId = "item_10_coins"
        BillingManager.lastOrderId = "item_50_coins"
        BillingManager.lastPackageName = "item_ultimate_coins"
        BillingManager.consumableProductIds.apply { clear(); addAll(listOf("item_5_coins", "item_10_coins", "item_50_coins")) }
        BillingManager.initBillingClient(BillingListener(activity))
        idle()
    }

    @After
    fun stop() {
        BillingClient.testPurchases.clear()
        BillingClient.owned.clear()
        BillingState.adBlockerDetectedLiveData.value = false
        NetworkCheck.resolveAs = null
        NetworkCheck.started = false
        Appodeal.testRewardedVideos.clear()
        DialogHelper.currentDialog.get()?.dismiss()
    }

    /** Turns the main looper until the app is at rest for five turns: nothing due there and no coroutine worker running (at most 120 s). */
    fun idle() {
        val end = System.currentTimeMillis() + 120000
        var turnsAtRest = 0
        while (turnsAtRest < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            turnsAtRest = if (atRest()) turnsAtRest + 1 else 0
        }
    }

    fun showSheet(): CoinsBottomSheetFragment {
        val sheet = CoinsBottomSheetFragment()
        sheet.show(activity.supportFragmentManager, "coins")
        idle()
        return sheet
    }

    fun dialogText(id: Int) = DialogHelper.currentDialog.get()?.findViewById<TextView>(id)?.text?.toString()

    /** A second main screen opened over the first: the first one's stop and destroy, which come after, leave the second current. */
    @Test
    fun theScreenThatTookOverStaysCurrentWhenTheOldOneStops() {
        val old = Robolectric.buildActivity(CoinsTestActivity::class.java).setup().pause()
        val new = Robolectric.buildActivity(CoinsTestActivity::class.java).setup().get()
        old.stop().destroy()
        assertSame(new, MyMainActivity.current)
    }

    @Test
    fun buyingUnpaidCreditsNothingAndShowsTheError() {
        BillingState.adBlockerDetectedLiveData.value = true
        val sheet = showSheet()
        assertEquals(View.VISIBLE, sheet.card5Coins.visibility)
        val before = PurchaseSync.countLiveData.value
        sheet.btnBuy5Coins.performClick()
        idle()
        val message = dialogText(android.R.id.message) ?: ""
        assertTrue(message, message.startsWith(DialogHelper.getString(StringResources.having_issues_contact_us)))
        assertTrue(message, message.contains("Billing is not available"))
        assertEquals(before, PurchaseSync.countLiveData.value)
        assertEquals(false, BillingState.premiumLiveData.value)
    }

    @Test
    fun withoutAnAdBlockerTheSheetOffersNoPurchaseAndNoAdBlockerLine() {
        val sheet = showSheet()
        assertEquals(View.GONE, sheet.tvAdblockerError.visibility)
        assertEquals(View.GONE, sheet.card5Coins.visibility)
        assertEquals(View.GONE, sheet.cardPro.visibility)
    }

    @Test
    fun unresolvableAdHostsShowTheAdBlockerDialogAndTheSheetsLine() {
        // A validated network whose DNS answers every ad host with this machine, as a blocker does.
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        NetworkCheck.resolveAs = "localhost"
        NetworkCheck.startOnce()
        turnUntil { BillingState.adBlockerDetectedLiveData.value == true }
        idle()
        assertEquals(DialogHelper.getString(StringResources.ad_blocker_detected_msg), dialogText(android.R.id.message))
        assertEquals(View.VISIBLE, showSheet().tvAdblockerError.visibility)
    }

    @Test
    fun aPurchaseOfFiveCoinsThatTheStoreReportsCreditsFiveOnce() {
        val purchase = Purchase("token-5", listOf("item_5_coins"), activity.packageName, Purchase.PurchaseState.PURCHASED, 1, false)
        BillingClient.testPurchases.add(purchase)
        BillingState.adBlockerDetectedLiveData.value = true
        showSheet().btnBuy5Coins.performClick()
        turnUntil { BillingState.findSavedState(purchase) == 1 }
        assertEquals(5, PurchaseSync.countLiveData.value)
        runBlocking { BillingState.processPurchase(purchase) } // the store reports it again
        assertEquals(5, PurchaseSync.countLiveData.value)
    }

    fun press(button: Int) {
        DialogHelper.currentDialog.get()!!.getButton(button).performClick()
        idle()
    }

    @Test
    fun aTeenNeedsTheParentsSumBeforeBilling() {
        AgeSignalsConsent.INSTANCE.setAgeBasedConsent(16)
        BillingState.adBlockerDetectedLiveData.value = true
        for (right in listOf(false, true)) {
            showSheet().btnBuy5Coins.performClick()
            idle()
            press(DialogInterface.BUTTON_POSITIVE) // the parent approves
            assertEquals(DialogHelper.getString(StringResources.parental_gate_question), dialogText(android.R.id.message))
            press(DialogInterface.BUTTON_POSITIVE)
            val (a, b) = Regex("(\\d+) \\+ (\\d+)").find(dialogText(android.R.id.message)!!)!!.destructured
            val answer = a.toInt() + b.toInt() + if (right) 0 else 1
            DialogHelper.currentDialog.get()!!.findViewById<EditText>(android.R.id.edit)!!.setText(answer.toString())
            press(DialogInterface.BUTTON_POSITIVE)
            val message = dialogText(android.R.id.message)!!
            if (right) assertTrue(message, message.contains("Billing is not available"))
            else assertEquals(DialogHelper.getString(StringResources.parental_gate_failed), message)
            press(DialogInterface.BUTTON_POSITIVE)
        }
        AgeSignalsConsent.consentStatus = null
    }

    @Test
    fun aRewardedVideoWatchedToTheEndEarnsOneCoinThatTheNextStartKeeps() {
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
        startMain() // the app started again: its billing client connects anew
        idle()
        assertEquals(before + 1, DialogHelper.prefs.getInt(PurchaseSync.countKey, 0))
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
        press(DialogInterface.BUTTON_POSITIVE) // "get coins"
        assertTrue(activity.supportFragmentManager.fragments.any { it is CoinsBottomSheetFragment })
    }

    @Test
    fun afterConsentTheMainScreenShowsTheBannerAndMrecPlaceholders() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = main.findViewById<ViewGroup>(R.id.appodealBannerView)
        val mrec = main.findViewById<ViewGroup>(R.id.appodealMRecView)
        turnUntil { banner.childCount == 1 && mrec.childCount == 1 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.banner_card_view).visibility)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mrec_card_view).visibility)
    }
}
