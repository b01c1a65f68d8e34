/*
 * Clears the shared product details list, then queries the billing client for each id in turn as
 * an in-app product and appends any details it returns. A thrown query or a non-OK response code
 * is retried after a one-second pause. After the fifth failed attempt the loader stops retrying
 * and moves on to the next id.
 */
package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.delay

class ProductDetailsLoader(private val productIds: ArrayList<String>) {
    suspend operator fun invoke() {
        // Reset before the loop, so details from an earlier run are dropped even if every query in
        // this run fails.
        BillingManager.productDetailsList.value = ArrayList()
        for (productId in productIds) {
            var retryCount = 0
            var shouldRetry = true

            while (shouldRetry) {
                try {
                    val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(
                            listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP).build())
                        ).build()

                    val result = BillingManager.billingClient.queryProductDetails(queryProductDetailsParams)

                    if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Falls back to a fresh list if the shared value is null, then writes the
                        // same list back so observers see the appended entries.
                        val list = BillingManager.productDetailsList.value ?: ArrayList()
                        synchronized(list) {
                            list.addAll(result.productDetailsList?.toList() ?: emptyList())
                            BillingManager.productDetailsList.value = list
                            shouldRetry = false
                        }
                    } else {
                        result.billingResult.debugMessage
                    }
                } catch (e: Exception) {
                    // a failed query is retried below
                }
                // wait a second before each further attempt, at most five attempts per product
                if (shouldRetry) {
                    delay(1000)
                    retryCount++
                    if (retryCount >= 5) {
                        shouldRetry = false
                    }
                }
            }
        }
    }
}
