package unnamed

import android.app.Activity

/** The purchases' listener of the main activity, which BillingState's client reports to. */
class BillingListener(val activity: Activity)

/** Kind 1: without a network the billing client is not started, so nothing counts as bought. */
class FlagSetterCoroutine(val listener: BillingListener, val kind: Int) {
    suspend fun invoke() {
        BillingState.premiumLiveData.value = false
    }
}

/** BillingState under the name most callers use. */
typealias BillingManager = BillingState
