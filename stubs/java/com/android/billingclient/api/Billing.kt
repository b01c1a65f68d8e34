// Stand-in for Google Play Billing (com.android.billingclient:billing and billing-ktx), which no
// reachable registry serves: only the members the app calls. There is no store here: the client
// store lists the products asked for but takes no payment: a purchase flow answers that billing is
// unavailable and nothing is owned, unless a test's own call (BillingClient.testPurchases) makes
// the store report a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int, val debugMessage: String)

private val unavailable = BillingResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class Purchase(val purchaseToken: String, val products: List<String>, val packageName: String,
               val purchaseState: Int, val quantity: Int, val isAcknowledged: Boolean) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class ProductDetails(val productId: String, val name: String)

class PendingPurchasesParams private constructor() {
    class Builder {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams private constructor() {
    class Builder {
        fun setProductType(type: String) = this
        fun build() = QueryPurchasesParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryProductDetailsParams private constructor(val products: List<Product>) {
    class Product private constructor(val productId: String) {
        class Builder {
            private var id = ""
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(type: String) = this
            fun build() = Product(id)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = emptyList<Product>()
        fun setProductList(list: List<Product>) = apply { this.list = list }
        fun build() = QueryProductDetailsParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ConsumeParams private constructor(val token: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams private constructor(val token: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor(val products: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val details: ProductDetails?) {
        class Builder {
            private var details: ProductDetails? = null
            fun setProductDetails(details: ProductDetails) = apply { this.details = details }
            fun build() = ProductDetailsParams(details)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = emptyList<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)
class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)
class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class BillingClient private constructor(val listener: PurchasesUpdatedListener?) {
    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    class Builder(val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        /**
         * The argument is ignored, and build makes no check on it, whereas Play Billing's build
         * throws if pending purchases were not enabled.
         */
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    var isReady = false
        private set

    /**
     * Reports setup as finished within this call, whereas Play Billing calls back later, after
     * binding to the Play Store service.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
    }

    fun endConnection() {
        isReady = false
    }

    /** Takes no payment; only a purchase that a test queued for the product is reported. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val id = params.products.firstOrNull()?.details?.productId
        val purchase = testPurchases.firstOrNull { it.products.contains(id) } ?: return unavailable
        testPurchases.remove(purchase)
        owned.add(purchase)
        listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), listOf(purchase))
        return BillingResult(BillingResponseCode.OK, "")
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder(context)
        /** Purchases that a test makes the store report at the next purchase flow of their product. */
        val testPurchases = mutableListOf<Purchase>()
        /** What the store reported as bought; only these are owned and can be validated. */
        val owned = mutableListOf<Purchase>()
    }
}

private val ok = BillingResult(BillingClient.BillingResponseCode.OK, "")

/**
 * The params and their product type are ignored: every owned purchase is listed, where Play
 * Billing lists only purchases of the type asked for.
 */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams) = PurchasesResult(ok, BillingClient.owned.toList())
/**
 * Gives details for every id asked, named after the id, where Play Billing returns only products
 * set up for the app.
 */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) =
    ProductDetailsResult(ok, params.products.map { ProductDetails(it.productId, it.productId) })
suspend fun BillingClient.consumePurchase(params: ConsumeParams) =
    if (BillingClient.owned.removeAll { it.purchaseToken == params.token }) ConsumeResult(ok, params.token) else ConsumeResult(unavailable, null)
suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    if (BillingClient.owned.any { it.purchaseToken == params.token }) ok else unavailable
