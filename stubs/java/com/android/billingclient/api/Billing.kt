// Stand-in for Google Play Billing (com.android.billingclient:billing and billing-ktx), which no
// reachable registry serves: only the members the app calls. There is no store here: the client
// answers as a device without Play billing, so nothing is ever paid (no purchases, no products).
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

class QueryProductDetailsParams private constructor() {
    class Product private constructor() {
        class Builder {
            fun setProductId(id: String) = this
            fun setProductType(type: String) = this
            fun build() = Product()
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        fun setProductList(list: List<Product>) = this
        fun build() = QueryProductDetailsParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ConsumeParams private constructor() {
    class Builder {
        fun setPurchaseToken(token: String) = this
        fun build() = ConsumeParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams private constructor() {
    class Builder {
        fun setPurchaseToken(token: String) = this
        fun build() = AcknowledgePurchaseParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor() {
    class ProductDetailsParams private constructor() {
        class Builder {
            fun setProductDetails(details: ProductDetails) = this
            fun build() = ProductDetailsParams()
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder {
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = this
        fun build() = BillingFlowParams()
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
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(unavailable)

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = unavailable

    companion object { @JvmStatic fun newBuilder(context: Context) = Builder(context) }
}

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams) = PurchasesResult(unavailable, emptyList())
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) = ProductDetailsResult(unavailable, null)
suspend fun BillingClient.consumePurchase(params: ConsumeParams) = ConsumeResult(unavailable, null)
suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult = unavailable
