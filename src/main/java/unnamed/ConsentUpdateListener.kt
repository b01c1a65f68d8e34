/*
 * Turns the consent status request's callbacks into a one-time true or false answer.
 */
package unnamed

import com.appodeal.consent.ConsentInfoUpdateListener
import com.appodeal.consent.PrivacyOptionsRequirementStatus

/** The consent status request's answer (FileOperationCoroutine 0): it settles the holder. */
class ConsentUpdateListener(private val holder: AdCallbackHolder, val kind: Int) : ConsentInfoUpdateListener {
    override fun onUpdated(status: PrivacyOptionsRequirementStatus) {
        // Any known status counts as settled, whether or not privacy options are required; only
        // Unknown gives false.
        holder.complete(status != PrivacyOptionsRequirementStatus.Unknown)
    }

    override fun onFailed(error: Throwable) {
        holder.complete(false)
    }
}
