package unnamed

import android.app.Activity
import androidx.fragment.app.Fragment
import com.android.billingclient.api.ProductDetails
import com.torbera.rufus.MainActivity

/**
 * Runs one of several bound calls, chosen by [id], on [first] and [second]: the app's purchase
 * flow (5), the main fragment switch (7) and the storage info views (8, 9).
 */
class SwitchInvoker(val id: Int, val first: Any?, val second: Any?) : () -> Any? {
    /**
     * Each branch casts first and second to the types it needs, so an id paired with the wrong
     * arguments throws ClassCastException.
     */
    override fun invoke(): Any? {
        return when(id) {
            5 -> {
                val activity = first as Activity
                val productDetails = second as ProductDetails
                BillingState.launchPurchaseFlow(activity, productDetails)
                Unit
            }
            7 -> {
                val activity = first as MainActivity
                val fragment = second as BaseFragment
                // No transaction is started once the activity is finishing or destroyed.
                // commitAllowingStateLoss still commits after state is saved, so this change can
                // be lost if the activity is recreated.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.hideKeyboard()
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.setReorderingAllowed(true)
                    // The last fragment in the manager's list is taken as the current one. It is
                    // hidden, not removed, so it keeps its state.
                    val current = CollectionUtils.lastOrNull(activity.supportFragmentManager.fragments) as Fragment?
                    if (current != null && current.isAdded) {
                        transaction.hide(current)
                    }
                    // Adding a fragment that is already added throws, so it is shown instead.
                    if (!fragment.isAdded) {
                        transaction.add(R.id.fragment_container_view, fragment)
                    } else {
                        transaction.show(fragment)
                    }
                    transaction.commitAllowingStateLoss()
                }
                Unit
            }
            8 -> {
                val storageType = first as StorageType
                val activity = second as MainActivity
                if (storageType == StorageType.SDCARD) {
                    // 8 is View.GONE and 0 is View.VISIBLE. Exactly one of the two layouts is
                    // shown.
                    activity.usbInfoLayout.visibility = 8
                    activity.sdcardInfoLayout.visibility = 0
                } else {
                    activity.sdcardInfoLayout.visibility = 8
                    activity.usbInfoLayout.visibility = 0
                }
                Unit
            }
            9 -> {
                val activity = first as MainActivity
                val state = second as SdcardState
                activity.tvSdcardSEMode.text = " ${if (state.forceSync) "Permissive" else "Enforcing"}"
                activity.tvSdcardRWMode.text = " ${if (state.isBackendReady) "Fast" else "Slow"}"
                Unit
            }
            else -> Unit
        }
    }

}
