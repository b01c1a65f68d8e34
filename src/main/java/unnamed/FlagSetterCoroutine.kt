/*
 * Both functions call the given callback with false. The second one first clears the premium flag
 * and starts clearing the purchase state.
 */
package unnamed

suspend fun setFlagOff(action: suspend (Boolean) -> Unit) {
    action(false)
}
suspend fun clearPurchaseStateThenSetFlagOff(action: suspend (Boolean) -> Unit) {
    BillingManager.premiumLiveData.value = false
    PurchaseSync.clearStateAsync()
   action(false)
}
