/*
 * Shows a bottom sheet that offers an ad to load and open. When an ad blocker is detected, it also
 * shows coin and pro purchase cards and a support link. onCreateView binds the views, then
 * onViewCreated attaches click listeners and LiveData observers from AdManager and BillingState.
 * These observers all lead into updateButtonsState for the ad buttons or updateCardVisibility for
 * the cards. Both functions are also called once directly, so the sheet shows current values at
 * once. Purchase clicks go through handlePurchaseClick, which branches on the age-signal consent
 * status and then dismisses the sheet.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbera.commons.MyMainActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoinsBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * These views are bound in onCreateView, and reading any of these lateinit views before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var btnLoadAd: Button
    lateinit var btnOpenAd: Button
    lateinit var circularProgressBar: ProgressBar
    lateinit var tvLoadingTimer: TextView
    lateinit var tvAdblockerError: TextView
    lateinit var card5Coins: CardView
    lateinit var cardPro: CardView
    lateinit var tv5Coins: TextView
    lateinit var tvUltimateCoins: TextView
    lateinit var btnBuy5Coins: Button
    lateinit var btnBuyPro: Button
    lateinit var tvContactSupport: TextView

    /**
     * Starts true and is overwritten in onCreateView. Once it is false, updateCardVisibility keeps
     * the purchase cards and support link hidden whatever the ad-blocker or billing state.
     */
    var isPurchaseEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, so that the transparent theme
        // applies to the bottom sheet.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.coins_bottom_sheet, container, false)
        
        btnLoadAd = view.findViewById(R.id.btn_load_ad)
        btnOpenAd = view.findViewById(R.id.btn_open_ad)
        circularProgressBar = view.findViewById(R.id.circular_progress_bar)
        tvLoadingTimer = view.findViewById(R.id.tv_loading_timer)
        tvAdblockerError = view.findViewById(R.id.tv_adblocker_error)
        card5Coins = view.findViewById(R.id.card_5_coins)
        cardPro = view.findViewById(R.id.card_pro)
        tv5Coins = view.findViewById(R.id.tv_5_coins)
        tvUltimateCoins = view.findViewById(R.id.tv_ultimate_coins)
        btnBuy5Coins = view.findViewById(R.id.btn_buy_5_coins)
        btnBuyPro = view.findViewById(R.id.btn_buy_pro)
        tvContactSupport = view.findViewById(R.id.tv_contact_support)

        // Hide the purchase options when purchases aren't allowed
        isPurchaseEnabled = DialogHelper.isPurchaseAllowed(AppContext.get())
        
        if (!isPurchaseEnabled) {
            card5Coins.visibility = View.GONE
            cardPro.visibility = View.GONE
            tvContactSupport.visibility = View.GONE
        }
        
        return view
    }

    override fun onDestroyView() {
        try {
            // Detaches the same observer instances that onViewCreated attached, and timerObserver
            // comes off both LiveData it watches. Any Throwable is dropped so super.onDestroyView
            // still runs.
            AdManager.readyLiveData.removeObserver(adLoadingObserver)
            AdManager.adsDisabledLiveData.removeObserver(adLoadedObserver)
            AdManager.loadStateLiveData.removeObserver(timerObserver)
            AdManager.countLiveData.removeObserver(timerObserver)
            BillingState.adBlockerDetectedLiveData.removeObserver(adBlockerObserver)
            BillingState.allPurchasesLiveData.removeObserver(contactSupportObserver)
        } catch (e: Throwable) {}
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All clickable views share the ButtonClickListener type and are told apart by index, from
        // 0 for the support link to 4 for the pro purchase.
        tvContactSupport.setOnClickListener(ButtonClickListener(this, 0))
        btnLoadAd.setOnClickListener(ButtonClickListener(this, 1))
        btnOpenAd.setOnClickListener(ButtonClickListener(this, 2))
        btnBuy5Coins.setOnClickListener(ButtonClickListener(this, 3))
        btnBuyPro.setOnClickListener(ButtonClickListener(this, 4))

        // Observers are tied to viewLifecycleOwner, and all four AdManager streams, both Boolean
        // and Int, end in updateButtonsState.
        AdManager.readyLiveData.observe(viewLifecycleOwner, adLoadingObserver)
        AdManager.adsDisabledLiveData.observe(viewLifecycleOwner, adLoadedObserver)
        AdManager.loadStateLiveData.observe(viewLifecycleOwner, timerObserver)
        AdManager.countLiveData.observe(viewLifecycleOwner, timerObserver)
        BillingState.adBlockerDetectedLiveData.observe(viewLifecycleOwner, adBlockerObserver)
        BillingState.allPurchasesLiveData.observe(viewLifecycleOwner, contactSupportObserver)

        // A null flag counts as no ad blocker. Calling both updaters here shows current values
        // before the first observer delivery.
        val isAdblockDetected = BillingState.adBlockerDetectedLiveData.value == true
        updateCardVisibility(isAdblockDetected)
        
        updateButtonsState()

        val raw = DialogHelper.getString(StringResources.ad_blocker_detected_msg)
        // Keeps the message only up to and including its first "!", so "Blocked! Please disable"
        // becomes "Blocked!". With no "!" the whole text is used.
        val index = raw.indexOf("!")
        val safeText = if (index >= 0) raw.substring(0, index + 1) else raw
        tvAdblockerError.text = safeText

        // Runs in the fragment's lifecycleScope, so it is cancelled together with the fragment.
        lifecycleScope.launch {
            awaitDebugAccess(this@CoinsBottomSheetFragment)
        }
    }

    fun updateButtonsState() {
        // The lock is the fragment itself, so overlapping calls from onViewCreated and the
        // observers run one at a time.
        synchronized(this) {
            val disabled = AdManager.adsDisabledLiveData.value == true
            val ready = AdManager.readyLiveData.value == true
            val loadState = AdManager.loadStateLiveData.value ?: 0
            val countdown = AdManager.countLiveData.value ?: 0
            val initialized = AdManager.isInitialized
            // A null isLoading is treated as still loading.
            val isLoading = AdManager.isLoading ?: true

            // Precedence is: disabled, then a positive loadState, then ready, then still
            // initializing, else the load button. With ads disabled the spinner and timer show,
            // and countdown 3 with loadState 7 displays "7s".
            if (disabled) {
                circularProgressBar.visibility = View.VISIBLE
                btnLoadAd.visibility = View.GONE
                btnOpenAd.visibility = View.GONE
                tvLoadingTimer.visibility = if (AdManager.adsDisabledLiveData.value == true) View.VISIBLE else View.GONE
                tvLoadingTimer.text = String.format(Locale.US, "%ds", maxOf(countdown, loadState))
                return
            }

            circularProgressBar.visibility = View.GONE
            // A positive loadState hides the load button and shows its seconds on a disabled open
            // button, so 5 gives "5s".
            if (loadState > 0) {
                btnLoadAd.visibility = View.GONE
                btnOpenAd.visibility = View.VISIBLE
                btnOpenAd.isEnabled = false
                btnOpenAd.text = String.format(Locale.US, "%ds", loadState)
                tvLoadingTimer.visibility = View.GONE
                return
            }

            tvLoadingTimer.visibility = View.GONE
            if (ready) {
                btnLoadAd.visibility = View.GONE
                btnOpenAd.visibility = View.VISIBLE
                btnOpenAd.isEnabled = true
                btnOpenAd.text = DialogHelper.getString(StringResources.open_ad)
            } else if (!initialized && isLoading) {
                btnLoadAd.visibility = View.GONE
                btnOpenAd.visibility = View.GONE
                circularProgressBar.visibility = if (DebugFlags.hideProgress) View.GONE else View.VISIBLE
            } else {
                btnLoadAd.visibility = View.VISIBLE
                btnOpenAd.visibility = View.GONE
            }
        }
    }

    /**
     * A purchase card needs three things: an ad blocker detected, its product loaded, and a
     * consent status other than DISABLED or DISABLED_PENDING_APPROVAL. The support link needs only
     * the ad blocker, as the ad-blocker line does. A null status counts as ENABLED.
     */
    fun updateCardVisibility(isAdblockDetected: Boolean) {
        // The ad-blocker line follows the flag even when purchases are off.
        tvAdblockerError.visibility = if (isAdblockDetected) View.VISIBLE else View.GONE
        if (!isPurchaseEnabled) {
            card5Coins.visibility = View.GONE
            cardPro.visibility = View.GONE
            tvContactSupport.visibility = View.GONE
            return
        }
        
        val status = AgeSignalsConsent.consentStatus ?: AccessStatus.ENABLED
        val showAsLocked = status == AccessStatus.DISABLED || status == AccessStatus.DISABLED_PENDING_APPROVAL

        val show5CoinsCard = isAdblockDetected && BillingState.coinsProduct != null && !showAsLocked
        val showProCard = isAdblockDetected && BillingState.proProduct != null && !showAsLocked

        card5Coins.visibility = if (show5CoinsCard) View.VISIBLE else View.GONE
        cardPro.visibility = if (showProCard) View.VISIBLE else View.GONE
        tvContactSupport.visibility = if (isAdblockDetected) View.VISIBLE else View.GONE
    }

    /**
     * Observers are fields created with the fragment, so the same instances reach both observe and
     * removeObserver.
     */
    val adBlockerObserver = Observer<Boolean> { isAdblockDetected ->
        updateCardVisibility(isAdblockDetected)
    }

    val adLoadingObserver = Observer<Boolean> { updateButtonsState() }
    val adLoadedObserver = Observer<Boolean> { updateButtonsState() }
    val timerObserver = Observer<Int> { updateButtonsState() }
    /**
     * The purchase list value itself is ignored. Any change re-evaluates the cards, whose
     * visibility also reads the BillingState products.
     */
    val contactSupportObserver = Observer<Any?> {
        updateCardVisibility(BillingState.adBlockerDetectedLiveData.value == true)
    }

    fun handlePurchaseClick(productId: String) {
        // With no current activity nothing happens and the sheet stays open.
        val activity = MyMainActivity.current ?: return
        val purchase = DispatchingFunction12(1, productId, activity)
        val st = AgeSignalsConsent.consentStatus ?: AccessStatus.ENABLED
        // Branches follow the declaration order of AccessStatus
        when (st.ordinal) {
            // Ordinal 0 invokes the purchase with true. Ordinals 1 and 3 show a message dialog and
            // then invoke it with false. Ordinal 2 leaves the choice to the two OptionCallbacks of
            // the approval dialog.
            0 -> {
                purchase.invoke(true)
            }
            1 -> {
                DialogHelper.showMessageDialog(
                    DialogHelper.getString(StringResources.access_denied),
                    DialogHelper.getString(StringResources.access_denied_by_parent),
                    DialogHelper.getString(StringResources.ok)
                )
                purchase.invoke(false)
            }
            2 -> {
                DialogHelper.showApprovalRequestDialog(
                    OptionCallback(purchase, 0),
                    OptionCallback(purchase, 1)
                )
            }
            3 -> {
                DialogHelper.showMessageDialog(
                    DialogHelper.getString(StringResources.pending_approval),
                    DialogHelper.getString(StringResources.pending_approval_message),
                    DialogHelper.getString(StringResources.ok)
                )
                purchase.invoke(false)
            }
            else -> {
                // An unmatched ordinal logs and returns without dismissing the sheet.
                Logger.noWhenBranchMatched()
                return
            }
        }
        // Every handled status closes the sheet, even one that only shows a dialog. A failure to
        // dismiss is ignored.
        try {
            dismiss()
        } catch (e: Exception) {}
    }

    companion object {
        suspend fun awaitDebugAccess(fragment: CoinsBottomSheetFragment): Boolean {
            // Returns false right away when debug flags are off. Otherwise it resumes on the main
            // dispatcher before returning true.
            if (!DebugFlags.enabled) return false
            withContext(Dispatchers.Main) {
            }
            return true
        }
    }
}
