/*
 * Handles a call by its branch number; only branch 1 acts, and every other branch returns Unit.
 * Branch 1 reads a product id and an activity from the captured arguments. When the call's
 * argument is true, it finds the matching product details and checks the billing client and the
 * parental consent status. It then starts a purchase, asks for confirmation first, or shows an
 * access-denied or service-unavailable message.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.ProductDetails

/**
 * Single [Function1] implementation that routes each call to one of many lambda bodies,
 * selected by [branch], using the two captured arguments.
 */
class DispatchingFunction12(
    @JvmField val branch: Int,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?
) : Function1<Any?, Any?> {

    // Same as the primary constructor with the two captured arguments given in reverse order;
    // the flag only tells the overloads apart.
    constructor(branch: Int, secondArg: Any?, swapped: Boolean, firstArg: Any?) :
        this(branch, firstArg, secondArg)

    override fun invoke(p1: Any?): Any? = when (branch) {
        1 -> {
            // firstArg may be null and is checked below; secondArg must be a FragmentActivity or
            // the cast throws.
            val productId = firstArg as String?
            val activity = secondArg as FragmentActivity
            // p1 must be a non-null Boolean; false, or a null product id, ends the call with no
            // effect.
            if ((p1 as Boolean) && productId != null) {
                // A null list, or no product with a matching id, leaves details null, so nothing
                // is shown.
                val products = BillingManager.productDetailsList.value as List<*>?
                val details = products?.firstOrNull {
                    (it as ProductDetails?)?.productId == productId
                } as ProductDetails?
                if (details != null) {
                    // The null check comes first so requireBillingClient is reached only when a
                    // client exists.
                    if (BillingManager.billingClient != null && BillingManager.requireBillingClient().isReady) {
                        // A missing consent status counts as ENABLED, so the purchase can go
                        // ahead.
                        val status = ParentalControlManager.consentStatus ?: AccessStatus.ENABLED
                        if (status != AccessStatus.DISABLED && status != AccessStatus.DISABLED_PENDING_APPROVAL) {
                            // Only this status shows the confirm dialog, which gets the activity
                            // and details; other allowed statuses launch the purchase at once.
                            if (status == AccessStatus.PARENTAL_CONSENT_REQUIRED) {
                                DialogHelper.showConfirmDialog(
                                    DispatchingAction(5, activity, details),
                                    DispatchingCallback(16)
                                )
                            } else {
                                BillingManager.launchPurchase(activity, details)
                            }
                        } else {
                            status.toString()
                            DialogHelper.showMessageDialog(
                                DialogHelper.getString(Strings.access_denied),
                                DialogHelper.getString(Strings.access_denied_by_parent),
                                DialogHelper.getString(Strings.ok),
                                null,
                                null,
                                null,
                                1016
                            )
                        }
                    } else {
                        BillingManager.showMessage(
                            BillingManager,
                            activity,
                            null,
                            DialogHelper.getString(Strings.service_unavailable),
                            6
                        )
                    }
                }
            }
            // Every path returns Unit.
            Unit
        }

        // The other branches were library code merged into this class; they are not kept.
        else -> Unit
    }
}
