// Stand-in for Firebase Cloud Functions (com.google.firebase:firebase-functions), which no
// reachable registry serves: only the members the app calls. There is no server here: the purchase
// check "validate2" asks the billing stand-in's store, which owns only what a test's own call had
// it report; every other call fails.
package com.google.firebase.functions

import com.android.billingclient.api.BillingClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class HttpsCallableResult(val data: Any?)

class HttpsCallableReference(val name: String) {
    fun call(data: Any?): Task<HttpsCallableResult> {
        if (name != "validate2") return Tasks.forException(IllegalStateException("Cloud function $name is not reachable"))
        val request = data as Map<*, *>
        val owned = BillingClient.owned.any { it.purchaseToken == request["purchaseToken"] &&
            it.products.contains(request["productId"]) && it.packageName == request["packageName"] }
        return Tasks.forResult(HttpsCallableResult(if (!owned) hashMapOf("error" to "Invalid Value: not purchased")
            else hashMapOf("isValid" to true, "purchaseData" to hashMapOf("purchaseState" to 0, "consumptionState" to 0))))
    }
}

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()
        @JvmStatic fun getInstance() = instance
    }
}
