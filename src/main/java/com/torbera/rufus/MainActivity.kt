package com.torbera.rufus

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.torbera.commons.MyMainActivity
import com.torbera.commons.WriteReviewHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import unnamed.ActionClickListener
import unnamed.AdsManager
import unnamed.AgeSignalsConsent
import unnamed.CallbackAdapter
import unnamed.DialogHelper
import unnamed.MainActivityCoroutine
import unnamed.R
import unnamed.SuspendTaskLambda
import unnamed.UsbPermissionHelper
import unnamed.appodealSetupCoroutine
import unnamed.checkRootAccess

/**
 * The launcher and the main screen's host: the mode bar (USB OTG, SD card through root, image
 * file), the device info, the coins entry and the main fragment in fragment_container_view. Its
 * start-up runs as MainActivityCoroutine cases 11 (checks, native library), 14 (main fragment, USB
 * receiver) and 8 (billing and coins), while the splash screen stays up during the initial run.
 */
class MainActivity : MyMainActivity() {
    @JvmField
    @Volatile
    var initialRun = true

    var lastCheckMillis = 0L
    private var lastRefreshMillis = 0L

    lateinit var mainView: View
    lateinit var coinsLayout: View
    lateinit var tvCoins: TextView
    lateinit var modeLayout: View
    lateinit var spinnerMode: Spinner
    lateinit var btnGrantSu: View
    lateinit var btnPickImg: View
    lateinit var btnCreateImg: View
    lateinit var btnDetectSdcard: View
    lateinit var usbInfoLayout: View
    lateinit var sdcardInfoLayout: View
    lateinit var tvSdcardSEMode: TextView
    lateinit var tvSdcardRWMode: TextView

    var pendingAction: (() -> Any?)? = null
    val mainHandler = Handler(Looper.getMainLooper())
    val suCheckRunning = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen().setKeepOnScreenCondition(CallbackAdapter(this, 0))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainView = findViewById(R.id.main_content)
        coinsLayout = findViewById(R.id.coins_layout)
        tvCoins = findViewById(R.id.tv_coins)
        modeLayout = findViewById(R.id.mode_layout)
        spinnerMode = findViewById(R.id.spinner_mode)
        btnGrantSu = findViewById(R.id.btn_grant_su)
        btnPickImg = findViewById(R.id.btn_pick_img)
        btnCreateImg = findViewById(R.id.btn_create_img)
        btnDetectSdcard = findViewById(R.id.btn_detect_sdcard)
        usbInfoLayout = findViewById(R.id.usb_info_layout)
        sdcardInfoLayout = findViewById(R.id.sdcard_info_layout)
        tvSdcardSEMode = findViewById(R.id.tv_sdcard_se_mode)
        tvSdcardRWMode = findViewById(R.id.tv_sdcard_rw_mode)

        val actions = intArrayOf(R.id.btn_help, R.id.btn_usb_refresh, R.id.btn_detect_sdcard, R.id.btn_grant_su,
            R.id.btn_rate, R.id.btn_create_img, R.id.btn_usb_eject, R.id.coins_layout, R.id.btn_sdcard_refresh)
        actions.forEachIndexed { id, view -> findViewById<View>(view).setOnClickListener(ActionClickListener(this, id)) }
        // "Pick IMG": the image file picked read-write becomes the drive (SuspendTaskLambda 16).
        btnPickImg.setOnClickListener { DialogHelper.post("rw") { coroutineScope { SuspendTaskLambda(it, 16)(this) } } }

        spinnerMode.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            resources.getStringArray(R.array.storage_modes))
        spinnerMode.setSelection(UsbPermissionHelper.activeRequests.get())
        spinnerMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                lifecycleScope.launch(block = MainActivityCoroutine(this@MainActivity, 15))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                lifecycleScope.launch(block = MainActivityCoroutine(this@MainActivity, 0))
            }
        })

        lifecycleScope.launch(block = MainActivityCoroutine(this, 11))
        lifecycleScope.launch(block = MainActivityCoroutine(this, 14))
        lifecycleScope.launch(block = MainActivityCoroutine(this, 8))
        lifecycleScope.launch { appodealSetupCoroutine(this@MainActivity, 1) }
        // Observes this screen: asks for a review when its prefs allow.
        WriteReviewHelper(this)
    }

    fun hideKeyboard() {
        val view = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Refreshes the device state, at most once a second. */
    suspend fun refreshWithThrottle() {
        val now = System.currentTimeMillis()
        if (now - lastRefreshMillis < 1000L) return
        lastRefreshMillis = now
        UsbPermissionHelper.refresh()
    }

    /** Root was granted: the SD card mode may detect the card. */
    fun onRootGranted() {
        btnGrantSu.visibility = View.GONE
        if (spinnerMode.selectedItemPosition == 1) btnDetectSdcard.visibility = View.VISIBLE
    }

    override fun onStorageReady() {
        lifecycleScope.launch { refreshWithThrottle() }
    }

    companion object {
        @JvmField
        var initialMode = 0

        /** Back with more than the main fragment: the top one goes and the one below shows again. */
        @JvmStatic
        suspend fun dismissFragmentsAndWait(activity: MainActivity) {
            val manager = activity.supportFragmentManager
            val fragments = manager.fragments
            if (fragments.size < 2) return
            manager.beginTransaction().remove(fragments.last()).show(fragments[fragments.size - 2]).commitNow()
        }

        @JvmStatic
        fun refreshAdState(activity: MainActivity) = AdsManager.refresh()

        @JvmStatic
        suspend fun checkSuAccess(activity: MainActivity) = checkRootAccess(activity)

        /** The age check runs through the Play age-signals service. */
        @JvmStatic
        suspend fun checkAgeSignals(activity: MainActivity) {
            AgeSignalsConsent.ageSignalsManager = AgeSignalsManagerFactory.create(activity)
            AgeSignalsConsent.INSTANCE.requestAgeSignals()
        }
    }
}
