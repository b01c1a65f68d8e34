/*
 * Runs one of several main-screen jobs for MainActivity, picked by caseId, as a suspend block that
 * can be passed to launch or withContext. Branches chain by building new instances with another
 * caseId: 0 and 10 lead to 1 and then 2, 8 launches 6, and 14 launches 12 and 13. They share state
 * through activity fields (lastCheckMillis, initialRun, pendingAction) and through singletons such
 * as BillingManager, PurchaseSync and UsbPermissionHelper.activeRequests. The "has_su" preference
 * written by case 12 is read later by the spinner-mode branch.
 */
package unnamed

import android.content.pm.ApplicationInfo
import android.os.Debug
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.edit
import com.torbera.data.Loader
import com.torbera.rufus.MainActivity
import kotlin.coroutines.Continuation
import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivityCoroutine(
    val activity: MainActivity,
    val caseId: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * The continuation argument is ignored, so this builds the same instance as the two-argument
     * constructor.
     */
    constructor(activity: MainActivity, continuation: Continuation<*>?, caseId: Int) : this(activity, caseId)

    override suspend fun invoke(scope: CoroutineScope) {
        when (caseId) {
            0, 10 -> {
                // The immediate main dispatcher runs case 1 without re-dispatching when the caller
                // is already on the main thread.
                withContext(ContextHolder.dispatcher.immediate, MainActivityCoroutine(activity, 1))
            }

            1 -> {
                // With more than one fragment attached, back only dismisses fragments, and the
                // exit check in case 2 is not reached.
                if (activity.supportFragmentManager.fragments.size > 1) {
                    MainActivity.dismissFragmentsAndWait(activity)
                } else {
                    withContext(ContextHolder.dispatcher.immediate, MainActivityCoroutine(activity, 2))
                }
            }

            2 -> {
                val currentFragment = activity.supportFragmentManager.fragments.firstOrNull()
                // A BaseFragment that is added can veto leaving; if confirmLeave returns false,
                // nothing else happens.
                if (currentFragment is BaseFragment && currentFragment.isAdded) {
                    if (!currentFragment.confirmLeave()) {
                        return
                    }
                }

                val currentTime = System.currentTimeMillis()
                // Two back presses less than 3000 ms apart end the process. For example, with
                // lastCheckMillis at 1000 and a press at 3500, the gap is 2500, so the app exits;
                // a press at 4500 only shows the toast and stores 4500.
                if (currentTime - activity.lastCheckMillis < 3000L) {
                    activity.finish()
                    exitProcess(0)
                } else {
                    showToastOnMainThread(DialogHelper.getString(R.string.back_again_to_exit))
                    activity.lastCheckMillis = currentTime
                }
            }

            3, 4, 5, 9, 7 -> {
                activity.refreshWithThrottle()
            }

            6 -> {
                // The delay gives billing and ad setup, started in case 8, ten seconds before the
                // coins fallback is offered.
                delay(10000.milliseconds)
                if (!PurchaseSync.isEnabled()) {
                    // The coins entry is shown only when purchase sync is off and ads have not
                    // initialized.
                    if (!AdsManager.isInitialized) {
                        activity.coinsLayout.visibility = View.VISIBLE
                        activity.coinsLayout.setOnClickListener(
                            ActionClickListener(activity, 10)
                        )
                        MainActivity.refreshAdState(activity)
                    }
                }
            }

            8 -> {
                if (!PurchaseSync.isEnabled()) {
                    activity.tvCoins.text = PurchaseSync.countLiveData.value.toString()
                    activity.coinsLayout.visibility = View.VISIBLE
                } else {
                    activity.coinsLayout.visibility = View.GONE
                    activity.findViewById<CardView>(R.id.mrec_card_view).visibility = View.GONE
                    activity.findViewById<CardView>(R.id.banner_card_view).visibility = View.GONE
                }

                // With no network, the purchase state is cleared in the background before billing
                // starts.
                if (!DialogHelper.isNetworkAvailable(AppContext.get())) {
                    PurchaseSync.clearStateAsync()
                }

                val purchasesList = listOf("remove_ads", "unlimited")

                val purchasesListener = BillingListener(activity)
                // The three ids set here become the consumable set. The fourth id, and the two
                // names in purchasesList, are not in that set.
                BillingManager.lastMessage = "item_5_coins"
                BillingManager.lastProductId = "item_10_coins"
                BillingManager.lastOrderId = "item_50_coins"
                BillingManager.lastPackageName = "item_ultimate_coins"
                BillingManager.pendingPurchases.addAll(purchasesList)
                BillingManager.consumableProductIds.apply {
                    clear()
                    addAll(
                        listOf(
                            BillingManager.lastMessage,
                            BillingManager.lastProductId,
                            BillingManager.lastOrderId
                        )
                    )
                }
                // Online, the real billing client is started; offline, FlagSetterCoroutine case 1
                // is handed the same listener instead.
                if (DialogHelper.isNetworkAvailable(AppContext.get())) {
                    BillingManager.initBillingClient(purchasesListener)
                } else
                    MainScope().launch { FlagSetterCoroutine(purchasesListener, 1).invoke() }
                MainScope().launch(block = MainActivityCoroutine(activity, 6))

                // Visibility is set a second time after billing has started, so the layout follows
                // the PurchaseSync state as it reads now, not at the top of the branch.
                if (PurchaseSync.isEnabled()) {
                    activity.coinsLayout.visibility = View.GONE
                    activity.findViewById<CardView>(R.id.mrec_card_view).visibility = View.GONE
                    activity.findViewById<CardView>(R.id.banner_card_view).visibility = View.GONE
                } else {
                    activity.coinsLayout.visibility = View.VISIBLE
                    activity.coinsLayout.setOnClickListener(
                        ActionClickListener(activity, 7)
                    )
                }
            }

            11 -> {
                val getInfo = ApplicationProvider(activity, 4)
                // Debuggable builds and attached debuggers close the activity
                val isDebuggable =
                    (getInfo().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                // An attached debugger counts the same as a debuggable build.
                val shouldExit = isDebuggable || Debug.isDebuggerConnected()

                // The library check runs on the IO dispatcher only when Loader has not already
                // marked the library as loaded, and it is skipped entirely when shouldExit is
                // true.
                val isLibraryReady = if (shouldExit) {
                    false
                } else if (Loader.libraryLoaded) {
                    true
                } else {
                    withContext(IoDispatcher.instance, LibraryReadyCoroutine(getInfo, 13))
                }

                if (!isLibraryReady) {
                    activity.finish()
                } else {
                    // Settings sync starts only once the library is ready.
                    withContext(ContextHolder.dispatcher, SettingsSyncTask(activity, 0))
                }
            }

            12 -> {
                try {
                    val rootStatus = RootUtils.checkRootStatus()
                    // "has_su" is true only for ROOTED_GRANTED. Any status other than NOT_ROOTED
                    // keeps the mode layout visible and asks for su access again.
                    when (rootStatus) {
                        RootStatus.NOT_ROOTED -> {
                            DialogHelper.prefs.edit {
                                putBoolean("has_su", false)
                            }
                            activity.modeLayout.visibility = View.GONE
                        }

                        RootStatus.ROOTED_GRANTED -> {
                            activity.modeLayout.visibility = View.VISIBLE
                            DialogHelper.prefs.edit {
                                putBoolean("has_su", true)
                            }
                            MainActivity.checkSuAccess(activity)
                        }

                        else -> {
                            activity.modeLayout.visibility = View.VISIBLE
                            DialogHelper.prefs.edit {
                                putBoolean("has_su", false)
                            }
                            MainActivity.checkSuAccess(activity)
                        }
                    }
                } catch (e: Exception) {
                    // Root detection failures leave the UI as it is
                }
            }

            13 -> {
                MainActivity.checkAgeSignals(activity)
            }

            14 -> {
                // Wait until the activity has finished its initial run
                while (activity.initialRun) {
                    // This polls every 100 ms; if initialRun never clears, the coroutine never
                    // moves on.
                    delay(100.milliseconds)
                }
                // The root check and the age check run as separate coroutines, so neither waits
                // for the other or for the fragment setup below.
                MainScope().launch(block = MainActivityCoroutine(activity, 12))
                MainScope().launch(block = MainActivityCoroutine(activity, 13))

                if (activity.supportFragmentManager.fragments.isEmpty()) {
                    val initialFragment = IsoBurnerFragment()
                    val action = SwitchInvoker(7, activity, initialFragment)
                    // FragmentManager rejects ordinary commits after the state has been saved. In
                    // that case the switch is stored as pendingAction and a runnable is posted to
                    // the main handler instead of running it now.
                    if (activity.supportFragmentManager.isStateSaved) {
                        activity.pendingAction = action
                        activity.mainHandler.post(PostRunnable(activity, 0))
                    } else {
                        action.invoke()
                    }
                }
                @Suppress("UNCHECKED_CAST")
                CoroutineScope(IoDispatcher.instance).launch(block = CleanupCoroutine(2, null, 23) as suspend CoroutineScope.() -> Unit)
            }

            else -> {
                val currentSelection = activity.spinnerMode.selectedItemPosition
                // activeRequests holds the mode index last applied, so picking the same position
                // again does nothing.
                val previousSelection = UsbPermissionHelper.activeRequests.get()

                if (currentSelection == previousSelection) {
                    return
                }

                val hasConnection = UsbPermissionHelper.connectionState.get() != null

                // While a device is connected, the mode cannot change: the spinner is set back to
                // the stored index.
                if (hasConnection) {
                    showToastOnMainThread(DialogHelper.getString(R.string.please_eject_current_device_first))
                    activity.spinnerMode.setSelection(UsbPermissionHelper.activeRequests.get())
                    return
                }

                UsbPermissionHelper.activeRequests.set(activity.spinnerMode.selectedItemPosition)
                UsbPermissionHelper.updateDialog(true)
                // "has_su" comes from the root check in case 12; it is false if that check has not
                // run yet.
                val hasPermission = DialogHelper.prefs.getBoolean("has_su", false)
                // Mode 1 without su shows the grant button; mode 2 shows the pick and create
                // buttons. The when block below then sets the final state for each mode.
                activity.btnGrantSu.visibility =
                    if (!hasPermission && UsbPermissionHelper.activeRequests.get() == 1) View.VISIBLE else View.GONE
                activity.btnPickImg.visibility =
                    if (UsbPermissionHelper.activeRequests.get() == 2) View.VISIBLE else View.GONE
                activity.btnCreateImg.visibility =
                    if (UsbPermissionHelper.activeRequests.get() == 2) View.VISIBLE else View.GONE
                when (UsbPermissionHelper.activeRequests.get()) {
                    // Mode 0 hides every action button and starts a device scan. For example,
                    // moving from mode 2 to 0 with no device connected stores 0, hides the pick
                    // and create buttons and then scans.
                    0 -> {
                        activity.btnDetectSdcard.visibility = View.GONE
                        activity.btnPickImg.visibility = View.GONE
                        activity.btnCreateImg.visibility = View.GONE
                        activity.btnGrantSu.visibility = View.GONE
                        UsbPermissionHelper.startScan(AppContext.get())
                    }

                    1 -> {
                        // In mode 1, sdcard detection is offered only when su was granted;
                        // otherwise only the grant button remains.
                        if (hasPermission) {
                            activity.btnDetectSdcard.visibility = View.VISIBLE
                        } else {
                            activity.btnDetectSdcard.visibility = View.GONE
                        }
                        activity.btnGrantSu.visibility =
                            if (!hasPermission && UsbPermissionHelper.activeRequests.get() == 1) View.VISIBLE else View.GONE
                    }

                    2 -> {
                        activity.btnGrantSu.visibility = View.GONE
                        activity.btnDetectSdcard.visibility = View.GONE
                        activity.btnPickImg.visibility = View.VISIBLE
                        activity.btnCreateImg.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
