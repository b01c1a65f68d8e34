/*
 * Keeps the app's Google Play Billing client and its purchase state in one shared object.
 * initBillingClient builds the client, loads product details once connected and routes store
 * updates into restorePurchases. restorePurchases queries owned one-time products and sends each
 * purchase not yet saved as verified through processPurchase. processPurchase verifies the
 * purchase with a callable Firebase function, delivers the item, then consumes or acknowledges it,
 * and updatePurchaseRecord saves each step as a numeric state in shared preferences. LiveData
 * fields publish the premium flag and the purchase list, and billingClient must be set by
 * initBillingClient before the other billing calls run.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson
import com.torbera.commons.MyMainActivity
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

object BillingState {

    /**
     * Set only by initBillingClient; isClientStarted reports whether that has happened, and every
     * billing call below throws until it has.
     */
    lateinit var billingClient: BillingClient
    @JvmField
    var lastMessage = null as String?
    var lastProductId = null as String?
    var lastOrderId = null as String?
    var lastPackageName = null as String?
    var retryCount = 0
    /**
     * Set true in processPurchase before delivery, and by restorePurchases to whether any
     * purchased item has saved state 1 or 2.
     */
    @JvmField val premiumLiveData = MutableLiveData(false)
    /**
     * Cache of the saved (purchase, state) pairs, reassigned by findSavedState and
     * updatePurchaseRecord; reading it before either has run throws.
     */
    lateinit var purchaseStates: ArrayList<Pair<Purchase, Int>>
    /**
     * Holds the pending purchases from the latest store update that had any; an update with none
     * leaves the old entries in place.
     */
    @JvmField val pendingPurchases = arrayListOf<Any>()
    /**
     * Serialises processPurchase, so two calls never verify or deliver purchases at the same time.
     */
    val purchaseLock = Mutex()
    /**
     * A purchase whose first product id is listed here is consumed after delivery; any other is
     * acknowledged.
     */
    @JvmField val consumableProductIds = arrayListOf<String?>()
    /**
     * restorePurchases posts Purchase objects here while updatePurchaseRecord sets token strings
     * of fully processed purchases, so observers must handle both element types.
     */
    @JvmField val purchasesLiveData = MutableLiveData(arrayListOf<Any>())
    val allPurchasesLiveData get() = purchasesLiveData
    /** The store's details of the products on sale, filled by ProductDetailsLoader. */
    val productDetailsList = MutableLiveData(arrayListOf<Any>())
    /** True when the ad hosts do not resolve: the sheet then offers the purchases. */
    val adBlockerDetectedLiveData = MutableLiveData(false)

    /** The product ids, as MainActivityCoroutine 8 sets them. */
    val BUY_VALUE get() = lastMessage
    val BUY_VALUE2 get() = lastProductId
    val BUY_VALUE3 get() = lastOrderId
    val SUBS_VALUE get() = lastPackageName
    /**
     * Looks up the product under the id held in lastMessage; proProduct below uses
     * lastPackageName.
     */
    val coinsProduct get() = findProduct(BUY_VALUE)
    val proProduct get() = findProduct(SUBS_VALUE)

    /**
     * Returns null when the list is unset or no entry matches; each element is cast to
     * ProductDetails as it is checked.
     */
    fun findProduct(productId: String?) =
        productDetailsList.value?.firstOrNull { (it as ProductDetails).productId == productId } as ProductDetails?

    val isClientStarted get() = ::billingClient.isInitialized
    fun requireBillingClient() = billingClient
    fun launchPurchase(activity: Activity, productDetails: ProductDetails) = launchPurchaseFlow(activity, productDetails)
    /**
     * The mask argument is not used; the dialog is shown through the given manager.
     */
    fun showMessage(manager: BillingState, activity: Activity, errorMessage: String?, message: String?, mask: Int) =
        manager.showErrorDialog(activity, errorMessage, message)

    /** The products that unlock the app for good. */
    val licenseProductId get() = lastPackageName
    val licenseProductIds = arrayListOf<String>()


    @Suppress("DEPRECATION")
    suspend fun restorePurchases(): Boolean {
        val client = billingClient
        // Only one-time (INAPP) products are queried, so subscriptions never reach the code below.
        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(
            BillingClient.ProductType.INAPP
        ).build()
        val purchases = client.queryPurchasesAsync(queryPurchasesParams)

        // On a failed query the method returns false, showing the store's debug message only when
        // a current activity exists.
        if (purchases.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val activity = MyMainActivity.current ?: return false
            showErrorDialog(activity, purchases.billingResult.debugMessage)
            return false
        }

        if (purchases.purchasesList.isEmpty()) {
            PurchaseSync.clearStateAsync()
        }

        if (purchases.purchasesList.none { it.purchaseToken == PurchaseSync.messageLiveData.value }) {
            PurchaseSync.clearStateAsync()
        }

        // Only PURCHASED items count. Saved state 1 or 2 puts a purchase in verified, while 0, 3
        // and 4 (never saved, or saved by the invalid or pending branches) go to unverified.
        // Example: one token saved as 2 and one unsaved gives premium true, and only the second is
        // reprocessed.
        val (verified, unverified) = purchases.purchasesList
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            .partition { findSavedState(it).let { state -> state == 1 || state == 2 } }

        // premiumLiveData is set on the main thread, while the postValue below may be called from
        // any thread.
        withContext(Dispatchers.Main) {
            premiumLiveData.value = verified.isNotEmpty()
        }

        withContext(Dispatchers.IO) {
            purchasesLiveData.postValue(ArrayList<Any>(purchases.purchasesList))
        }

        // Each call takes purchaseLock in turn, so these purchases are processed one after
        // another.
        unverified.forEach { processPurchase(it) }

        return true
    }

    /**
     * Reloads purchaseStates from preferences on every call. Returns 0 when the token has no
     * record, the saved value for 1, 2 or 3, and 4 for any other value, so an unexpected saved
     * number is treated like state 4.
     */
    fun findSavedState(purchase: Purchase): Int {
        purchaseStates = DialogHelper.loadSavedPurchases()
        val saved = purchaseStates.firstOrNull { it.first.purchaseToken == purchase.purchaseToken } ?: return 0
        return when (saved.second) {
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 4
        }
    }

    /**
     * Drives one purchase through the states saved in preferences: 0, 3 or 4 leads to
     * verification, 2 to delivery and consume or acknowledge, and 1 to nothing. Because withLock
     * is inline, each return inside leaves the method and still releases the lock.
     */
    suspend fun processPurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return

        var state = 0

        purchaseLock.withLock {
            try {
                state = findSavedState(purchase)

                // Already fully processed
                if (state == 1) return

                // Not yet verified
                if (state != 2) {
                    // A purchase with no product id is left untouched and unsaved.
                    val productId = purchase.products.getOrNull(0) ?: return

                    val isConsumable = consumableProductIds.contains(productId)

                    // Result 0 saves state 2 and falls through to delivery, 1 saves state 4 and 2
                    // saves state 3, following the flag mapping in updatePurchaseRecord; -1 saves
                    // nothing, so the next restore tries again.
                    when (verifyPurchase(purchase, isConsumable)) {
                        // Valid
                        0 -> updatePurchaseRecord(purchase, false, false, false)
                        // Invalid
                        1 -> updatePurchaseRecord(purchase, false, false, true).also { return }
                        // Pending or unknown
                        2 -> updatePurchaseRecord(purchase, false, true, false).also { return }
                        else -> return
                    }
                }

                // Verified
                val delivered = withContext(Dispatchers.Main) {
                    // The premium flag is raised before the delivery result is known. The delivery
                    // lambda must return exactly true; any other value counts as not delivered,
                    // and the record stays at state 2, so a later call skips verification and
                    // retries delivery.
                    premiumLiveData.value = true
                    // The coins or the premium token of the product (CoroutineTask 2).
                    (CoroutineTask(purchase, null, 2) as suspend CoroutineScope.() -> Any?)(this) == true
                }
                if (!delivered) {
                    Log.e("IAP", "Failed to deliver purchase: ${purchase.purchaseToken}")
                    return
                }

                // Delivered
                val isConsumable = consumableProductIds.contains(purchase.products.getOrNull(0))
                // If consume or acknowledge fails the record stays at 2, so delivery runs again on
                // the next call for this token.
                val success = consumeOrAcknowledge(purchase, isConsumable)
                if (success) {
                    // Fully processed
                    updatePurchaseRecord(purchase, true, false, false)
                }
            } catch (e: Exception) {
                // Exceptions from the steps above, including those thrown by verifyPurchase, are
                // recorded rather than passed to the caller.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Replaces any record with the same token, so a purchase has at most one saved entry. The
     * flags map to states: acknowledged only gives 1, none gives 2, consumed only gives 3, pending
     * gives 4, and consumed plus acknowledged together gives 0.
     */
    suspend fun updatePurchaseRecord(
        purchase: Purchase,
        isAcknowledged: Boolean,
        isConsumed: Boolean,
        isPending: Boolean
    ) {
        // -- Update SharedPrefs
        val existingList = DialogHelper.loadSavedPurchases()
        existingList.removeAll { it.first.purchaseToken == purchase.purchaseToken }

        val newState = when {
            !isPending && !isConsumed && isAcknowledged -> 1
            !isPending && !isConsumed && !isAcknowledged -> 2
            !isPending && isConsumed && !isAcknowledged -> 3
            isPending -> 4
            else -> 0
        }

        existingList.add(purchase to newState)
        purchaseStates = existingList
        // The whole list is rewritten as one JSON array of PurchaseRecord under
        // "savedPurchaseList" on every update, not just the changed entry.
        val purchasesArray = existingList.map { (purchase, state) ->
            PurchaseRecord(purchase, state)
        }.toTypedArray()

        val json = Gson().toJson(purchasesArray)
        DialogHelper.preferences.edit().remove("savedPurchaseList").apply()
        DialogHelper.preferences.edit().putString("savedPurchaseList", json).apply()


        // - Update LiveData
        val tickedSet = existingList
            .filter { (_, state) -> state == 1 }
            .map { (purchase, _) -> purchase.purchaseToken }

        // Only tokens of state-1 records reach purchasesLiveData, and they are set on the main
        // thread.
        withContext(Dispatchers.Main) {
            purchasesLiveData.value = ArrayList<Any>(tickedSet)
        }
    }

    /**
     * Returns true when the store reports the item consumed (OK or ITEM_NOT_OWNED) or acknowledged
     * (OK or ITEM_ALREADY_OWNED); any exception yields false.
     */
    suspend fun consumeOrAcknowledge(purchase: Purchase, isConsumable: Boolean): Boolean {
        return try {
            if (isConsumable) {
                val params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                // Retry logic: at most three attempts
                var result = billingClient.consumePurchase(params)
                // This local counter shadows the object's retryCount field, which stays unchanged.
                var retryCount = 0
                // The call repeats one second apart until it returns OK, ITEM_NOT_OWNED or
                // USER_CANCELED, or three calls have been made; USER_CANCELED stops retrying but
                // still counts as failure.
                while (
                    result.billingResult.responseCode !=
                    BillingClient.BillingResponseCode.OK &&
                    result.billingResult.responseCode !=
                    BillingClient.BillingResponseCode.ITEM_NOT_OWNED &&
                    result.billingResult.responseCode !=
                    BillingClient.BillingResponseCode.USER_CANCELED &&
                    ++retryCount < 3
                ) {
                    delay(1000.milliseconds)
                    result = billingClient.consumePurchase(params)
                }

                result.billingResult?.responseCode == BillingClient.BillingResponseCode.OK ||
                        result.billingResult?.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
            } else {
                // An already acknowledged purchase needs no store call.
                if (purchase.isAcknowledged) {
                    return true
                }

                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                var result = billingClient.acknowledgePurchase(params)
                var retryCount = 0
                // Same bound as consume: two ERROR results then OK give three calls and true,
                // while three ERROR results give false.
                while (
                    result.responseCode != BillingClient.BillingResponseCode.OK &&
                    result.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED &&
                    result.responseCode != BillingClient.BillingResponseCode.ITEM_NOT_OWNED &&
                    result.responseCode != BillingClient.BillingResponseCode.USER_CANCELED &&
                    ++retryCount < 3
                ) {
                    delay(1000.milliseconds)
                    result = billingClient.acknowledgePurchase(params)
                }
                result.responseCode == BillingClient.BillingResponseCode.OK ||
                        result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Only opens the store's purchase screen; the outcome arrives later through the listener set
     * in initBillingClient. A non-OK launch or an exception shows the error dialog.
     */
    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        try {
            val params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails).build()
                    )
                ).build()
            val result = billingClient.launchBillingFlow(activity, params)
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                showErrorDialog(activity, result.debugMessage)
            }
        } catch (e: Exception) {
            showErrorDialog(activity, e.message)
        }
    }

    /**
     * Returns 0 for a valid purchase, 1 for an invalid or already consumed one, 2 for pending or
     * unknown, and -1 when there is no current activity or every attempt failed. A progress dialog
     * shows during the check and is dismissed in the finally block.
     */
    suspend fun verifyPurchase(
        purchase: Purchase,
        isConsumable: Boolean
    ): Int {
        val activity = MyMainActivity.current ?: return -1

        val progress = ProgressDialogFragment2()

        suspend fun parse(result: HttpsCallableResult): Int {
            val data = result.data as? HashMap<*, *>
            val isValid = data?.get("isValid") as? Boolean ?: false
            val error = data?.get("error") as? String?
            val purchaseData = data?.get("purchaseData") as? HashMap<*, *>

            // Error text containing "Invalid Value" ends the check with 1; any other error, like a
            // missing purchaseData below, throws so that attempt is retried.
            if (!error.isNullOrEmpty()) {
                if (error.contains("Invalid Value", ignoreCase = true)) {
                    return 1
                } else {
                    throw Exception(error)
                }
            }

            if (purchaseData == null) {
                throw Exception("Purchase data is null")
            }

            val purchaseState = purchaseData["purchaseState"] as? Int
            val consumptionState = purchaseData["consumptionState"] as? Int

            // Order matters: a consumed consumable is rejected before purchaseState is read.
            // purchaseState 0 gives 0 only when isValid is true, 1 gives 1, and 2, missing or
            // other values give 2.
            return when {

                consumptionState != null && consumptionState == 1 && isConsumable -> 1

                purchaseState != null && purchaseState == 0 -> if (!isValid) 1 else 0

                purchaseState != null && purchaseState == 1 -> 1

                purchaseState != null && purchaseState == 2 -> 2

                else -> 2
            }
        }

        return try {
            withContext(Dispatchers.Main) {
                progress.show(activity, "Validating Purchase")
            }

            // products[0] exists because processPurchase checked the first product id before
            // calling.
            val params = hashMapOf<String, Any>(
                "productId" to purchase.products[0],
                "purchaseToken" to purchase.purchaseToken,
                "packageName" to purchase.packageName
            )

            var lastError: Exception? = null

            // Up to eight attempts with exponential backoff
            repeat(8) { attempt ->
                try {
                    // Delays after failed attempts 0 to 6 are 1, 2, 4 up to 64 seconds, so a check
                    // that fails every time waits 127 seconds in total; no delay follows the
                    // eighth attempt.
                    val result = withContext(Dispatchers.IO) {
                        ValidateCallFunction(params).invoke()
                    }

                    // Returning from inside repeat leaves verifyPurchase at once, and finally
                    // still dismisses the dialog.
                    return parse(result)
                } catch (e: Exception) {
                    lastError = e
                    if (attempt < 7) {
                        delay(((1 shl attempt) * 1000L).milliseconds)
                    }
                }
            }

            // lastError is set on every failed pass, so it is non-null once all eight attempts
            // have failed.
            val error = lastError!!
            FirebaseCrashlytics.getInstance().recordException(error)
            withContext(Dispatchers.Main) {
                MyMainActivity.current?.let { showErrorDialog(it, error.message) }
            }
            -1
        } finally {
            withContext(Dispatchers.Main) {
                progress.dismissSafely()
            }
        }
    }

    /** Starts the client's connection again; callback learns whether its setup went through. */
    fun connect(callback: suspend (Boolean) -> Unit) {
        // The callback runs in a new main-thread scope and gets true only for an OK setup result;
        // disconnection is ignored.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                MainScope().launch { callback(billingResult.responseCode == BillingClient.BillingResponseCode.OK) }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun initBillingClient(listener: BillingListener) {
        try {
            val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts().build()
            // Built with the context from AppContext and with pending one-time purchases enabled.
            billingClient = BillingClient.newBuilder(AppContext.get())
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener { billingResult, purchases ->
                    val responseCode = billingResult.responseCode
                    // Buying an item already owned triggers a restore on the IO dispatcher instead
                    // of processing this update.
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        val activity = MyMainActivity.current
                        if (activity != null) {
                            showErrorDialog(
                                activity,
                                message = "You already own this item. The restore started automatically."
                            )
                        }
                        CoroutineScope(Dispatchers.IO).launch {
                            restorePurchases()
                        }
                        return@setListener
                    }
                    // USER_CANCELED, ERROR and the service or billing availability codes below all
                    // end the update without changing any state.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        return@setListener
                    }
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.ERROR) {
                        return@setListener
                    }
                    when (responseCode) {
                        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                            return@setListener
                        }

                        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                            return@setListener
                        }

                        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                            return@setListener
                        }

                        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                            return@setListener
                        }
                    }

                    val applied = purchases?.filter { it.purchaseState == Purchase.PurchaseState.PENDING } ?: emptyList()
                    if (applied.isNotEmpty()) {
                        pendingPurchases.clear()
                        pendingPurchases.addAll(applied)
                    }

                    // A null or empty purchase list clears the premium flag without querying the
                    // store.
                    if (purchases.isNullOrEmpty()) {
                        premiumLiveData.value = false
                        return@setListener
                    }

                    // -- Process purchases
                    CoroutineScope(Dispatchers.Main).launch {
                        // Rather than using the delivered list, a full restorePurchases query
                        // runs, so every owned item is checked again.
                        restorePurchases()
                    }

                }
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(
                    billingResult: BillingResult,
                ) {
                    // Product details load only after a successful connection, for whichever of
                    // the four product ids are non-null.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
                    MainScope().launch {
                        ProductDetailsLoader(arrayListOf(BUY_VALUE, BUY_VALUE2, BUY_VALUE3, SUBS_VALUE).filterNotNullTo(ArrayList())).invoke()
                    }
                }

                override fun onBillingServiceDisconnected() {

                }
            })
        } catch (t: Throwable) {
            // Any failure while building or connecting shows the error dialog when an activity is
            // current.
            val activity = MyMainActivity.current
            if (activity != null) {
                showErrorDialog(activity, errorMessage = t.message)
            }
            MainScope().launch { }
        }
    }

    /**
     * A given message is shown as is; otherwise a null or empty errorMessage shows the generic
     * support text, and any other value is appended under an error-details heading. The positive
     * button opens a fixed support address with ACTION_VIEW.
     */
    fun showErrorDialog(
        activity: Activity,
        errorMessage: String? = null,
        message: String? = null
    ) {
        DialogHelper.dialogHost.show(
            DialogParams(
                title = DialogHelper.getString(StringResources.having_trouble),
                message = message ?: if (errorMessage.isNullOrEmpty()) {
                    DialogHelper.getString(StringResources.support_message)
                } else {
                    DialogHelper.getString(StringResources.having_issues_contact_us) + "\n\n" +
                            DialogHelper.getString(StringResources.error_details) + ": " + errorMessage
                },
                positive = DialogHelper.getString(StringResources.contact_support),
                negative = DialogHelper.getString(StringResources.cancel),
                onPositive = {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        "https://support.example/contact".toUri()
                    )
                    activity.startActivity(intent)
                },
                onNegative = null
            )
        )
    }

}
