package unnamed

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.Purchase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Keeps a count, a state string and purchase tokens in DialogHelper.prefs, mirrored in
 * countLiveData, messageLiveData and tokenList.
 */
object PurchaseSync {
    // Use XOR encryption (key 0x5A) for all preference keys
    @JvmField val countKey: String = xorToString(0x39, 0x35, 0x33, 0x34, 0x29)
    @JvmField val stateKey: String = xorToString(0x2A, 0x28, 0x35, 0x0C, 0x3F, 0x28)
    @JvmField val tokensKey: String = xorToString(0x2E, 0x35, 0x31, 0x3F, 0x34, 0x29)
    @JvmField val legacyKey: String = xorToString(0x2E, 0x35, 0x18, 0x3F, 0x08, 0x3F, 0x29, 0x2E, 0x35, 0x28, 0x3F, 0x3E)

    /**
     * LiveData values must be set on the main thread, which is why later updates run inside
     * withContext(Dispatchers.Main).
     */
    @JvmField val countLiveData = MutableLiveData(0)
    @JvmField val messageLiveData = MutableLiveData("")
    val tokenList = ArrayList<String>()

    init {
        try {
            // Initialize state from persisted prefs
            countLiveData.value = DialogHelper.prefs.getInt(countKey, 0)
            val stateStr = DialogHelper.prefs.getString(stateKey, "") ?: ""
            messageLiveData.value = stateStr.trim()
            tokenList.clear()
            val stored = DialogHelper.prefs.getString(tokensKey, "") ?: ""
            // Tokens are stored as one string joined by a blank line ("\n\n"). Empty pieces are
            // dropped, and toSet keeps the first copy of each token in its original order.
            tokenList.addAll(
                stored.split("\n\n")
                    .filter { it.isNotEmpty() }
                    .toSet().toList()
            )
        } catch (e: Exception) {
            // On any error, reset state
            countLiveData.value = 0
            messageLiveData.value = ""
            tokenList.clear()
        }
    }

    /**
     * Add a purchase token to the tracked list.
     */
    fun addPurchaseToken(purchase: Purchase) {
        // Read existing tokens from prefs
        val stored = DialogHelper.prefs.getString(tokensKey, "") ?: ""
        val list = ArrayList(
            stored.split("\n\n")
                .filter { it.isNotEmpty() }
        )
        // Prefs are written only when the token is new. A token that is already stored leaves
        // prefs untouched.
        if (!list.contains(purchase.purchaseToken)) {
            list.add(purchase.purchaseToken)
            val unique = list.toSet().toList()
            val combined = unique.joinToString("\n\n")
            DialogHelper.prefs.edit().apply {
                putString(tokensKey, combined)
                apply()
            }
        }
        // Update in-memory token list
        tokenList.clear()
        // The in-memory list is rebuilt from what prefs held plus the new token, so it also picks
        // up tokens stored by other calls.
        tokenList.addAll(list.toSet().toList())
    }

    /**
     * Reset the persisted count, state and token list on the main thread.
     */
    suspend fun clearStateAsync() {
        // Only prefs and tokenList are reset here. countLiveData and messageLiveData keep their
        // current values.
        withContext(Dispatchers.Main) {
            // Clear count, tokens and state
            val prefs = DialogHelper.prefs
            prefs.edit().apply {
                putInt(countKey, 0)
                putString(tokensKey, "")
                putString(stateKey, "")
                apply()
            }
            tokenList.clear()
        }
    }

    /**
     * Whether the checks are enabled; always true.
     */
    fun isEnabled(): Boolean {
        return true
    }

    /**
     * Waits for the given time on the main thread when the checks are disabled.
     */
    suspend fun delayIfActive(timeoutMs: Int) {
        if (!isEnabled() && timeoutMs > 0) {
            withContext(Dispatchers.Main) { delay(timeoutMs.toLong()) }
        }
    }

    /**
     * Main purchase sync routine. Checks the stored purchase tokens against the
     * purchases from Google Play and updates preferences/state accordingly.
     */
    suspend fun syncPurchases() {
        // Ensure connectivity
        val connected = DialogHelper.isConnected(AppContextProvider.context)
        // When offline, the stored state and tokens are wiped before the abort, so the next run
        // starts with nothing to verify.
        if (!connected) {
            // Clear persisted state if not connected
            DialogHelper.prefs.edit().apply {
                putString(stateKey, "")
                putString(tokensKey, "")
                tokenList.clear()
                withContext(Dispatchers.Main) { messageLiveData.value = "" }
                apply()
            }
            if (isEnabled()) {
                throw AbortException()
            }
        }

        // Refresh the observed values from prefs
        withContext(Dispatchers.Main) {
            countLiveData.value = DialogHelper.prefs.getInt(countKey, 0)
            messageLiveData.value = (DialogHelper.prefs.getString(stateKey, "") ?: "").trim()
        }

        // Reload the token list from prefs
        tokenList.clear()
        val stored = DialogHelper.prefs.getString(tokensKey, "") ?: ""
        tokenList.addAll(
            stored.split("\n\n")
                .filter { it.isNotEmpty() }
                .toSet().toList()
        )

        // If we have tokens to verify
        if (tokenList.isNotEmpty()) {
            // This starts false, so losing connectivity before the Play query is treated the same
            // as a mismatch.
            var allTokensFound = false
            // Re-check connectivity
            if (DialogHelper.isConnected(AppContextProvider.context)) {
                // Load current purchases from Play
                val purchases = DialogHelper.loadPurchases()
                BillingState.purchaseStates = purchases
                // Extract purchased tokens in PURCHASED state
                val playTokens = purchases
                    .filter { it.second == Purchase.PurchaseState.PURCHASED }
                    .map { it.first.purchaseToken }
                // Check that every local token is among the purchased ones
                allTokensFound = tokenList.all { token -> playTokens.contains(token) }
            }
            // Every stored token must match a Play purchase in the PURCHASED state. One pending or
            // unknown token clears everything and aborts.
            if (!allTokensFound) {
                // Mismatch or not connected -> clear state
                DialogHelper.prefs.edit().apply {
                    putString(stateKey, "")
                    putString(tokensKey, "")
                    putInt(countKey, 0)
                    apply()
                }
                tokenList.clear()
                withContext(Dispatchers.Main) {
                    countLiveData.value = 0
                    messageLiveData.value = ""
                }
                if (!isEnabled() && countLiveData.value == 0) {
                    return
                }
                throw AbortException()
            }
        }

        // Compute expected count based on products
        var expectedCount = 0
        if (DialogHelper.isConnected(AppContextProvider.context) && tokenList.isNotEmpty()) {
            // Refresh purchases for counting
            BillingState.purchaseStates = DialogHelper.loadPurchases()
            for (token in tokenList) {
                val purchasePair = BillingState.purchaseStates
                    ?.firstOrNull { it.first.purchaseToken == token }
                if (purchasePair != null &&
                    purchasePair.second == Purchase.PurchaseState.PURCHASED
                ) {
                    val purchase = purchasePair.first
                    // Only the first product of each purchase is weighted. Products outside
                    // consumableProductIds add nothing.
                    val productId = purchase.products.firstOrNull()
                    if (productId != null && BillingState.consumableProductIds.contains(productId)) {
                        // Add quantity times weight (depending on product)
                        when (productId) {
                            BillingState.lastMessage -> {
                                expectedCount += purchase.quantity * 5
                            }

                            BillingState.lastProductId -> {
                                expectedCount += purchase.quantity * 10
                            }

                            BillingState.lastOrderId -> {
                                expectedCount += purchase.quantity * 50
                            }
                        }
                    }
                }
            }
        }
        // Allow some tolerance (<= expectedCount + 10)
        val plusRange = (expectedCount + 10)
        // For example, two units of the lastMessage product (2 × 5) plus one of lastOrderId (1 ×
        // 50) give 60, so counts 0 through 70 pass. A count of 71 or a negative count is reset to
        // 0.
        val inRange = countLiveData.value in 0..plusRange
        if (!inRange) {
            // Mismatch -> reset count
            DialogHelper.prefs.edit().apply {
                putInt(countKey, 0)
                apply()
            }
            withContext(Dispatchers.Main) { countLiveData.value = 0 }
            if (countLiveData.value != 0) {
                throw AbortException()
            }
        }

        // The stored state must be backed by a purchased product
        if (isEnabled()) {
            var licensed = false
            // Purchases are loaded again here. At least one PURCHASED token must carry
            // licenseProductId or a product in licenseProductIds.
            if (DialogHelper.isConnected(AppContextProvider.context) && tokenList.isNotEmpty()) {
                BillingState.purchaseStates = DialogHelper.loadPurchases()
                for (token in tokenList) {
                    if (token.isEmpty()) {
                        continue
                    }
                    val purchasePair = BillingState.purchaseStates
                        ?.firstOrNull { it.first.purchaseToken == token }
                    if (purchasePair != null &&
                        purchasePair.second == Purchase.PurchaseState.PURCHASED &&
                        purchasePair.first.products.any {
                            it == BillingState.licenseProductId || BillingState.licenseProductIds.contains(it)
                        }
                    ) {
                        licensed = true
                        break
                    }
                }
            }
            if (!licensed) {
                // No matching purchase -> clear the stored state
                DialogHelper.prefs.edit().apply {
                    putString(stateKey, "")
                    apply()
                }
                withContext(Dispatchers.Main) { messageLiveData.value = "" }
                if (isEnabled()) {
                    throw AbortException()
                }
            }
        }

        // No count left: keep only the current state as stored token
        if ((countLiveData.value ?: 0) <= 0) {
            // With no count left, the stored tokens are replaced by the current state string
            // alone, and the purchase tokens are dropped.
            val list = ArrayList<String>()
            if (isEnabled()) {
                list.add(messageLiveData.value ?: "")
            }
            DialogHelper.prefs.edit().apply {
                putString(tokensKey, list.joinToString("\n\n"))
                putInt(countKey, 0)
                apply()
            }
            tokenList.clear()
            tokenList.addAll(list)
            if (countLiveData.value != 0) {
                throw AbortException()
            }
        }
        // The run ends without an abort only when the state string is at least 80 characters long.
        if (isEnabled() && (messageLiveData.value ?: "").length < 80) {
            throw AbortException()
        }
    }

    /**
     * Decodes a vararg of obfuscated XOR-encoded bytes into a string.
     */
    fun xorToString(vararg bytes: Int): String =
        bytes.map { (it xor 0x5A).toChar() }.joinToString("")  // 0x5A = 90 (xor key)

}
