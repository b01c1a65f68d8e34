// Stand-in for Appodeal's consent manager (com.appodeal.consent), which no reachable registry
// serves: only the members the app calls. Without an ad network no privacy options are required.
package com.appodeal.consent

import android.app.Activity
import com.google.android.ump.ConsentForm

enum class PrivacyOptionsRequirementStatus { Unknown, NotRequired, Required }

object ConsentManager {
    @JvmStatic
    fun getPrivacyOptionsRequirementStatus() = PrivacyOptionsRequirementStatus.NotRequired

    /** The consent form, shown only when required: here it never is, so it is dismissed at once without an error. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        listener.onConsentFormDismissed(null)
    }

    /** The privacy options form: without an ad network it has nothing to show. */
    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity) {}

    /** Asks for the user's consent status: without an ad network nothing is required, at once. */
    @JvmStatic
    fun requestConsentInfoUpdate(parameters: ConsentUpdateRequestParameters, listener: ConsentInfoUpdateListener) =
        listener.onUpdated(getPrivacyOptionsRequirementStatus())
}

/** What a consent status request is about: the app, its key and whether the user is a child. */
class ConsentUpdateRequestParameters(
    val activity: Activity,
    val appKey: String,
    val tagForUnderAgeOfConsent: Boolean?,
    val sdk: String?,
    val sdkVersion: String?,
    @Suppress("UNUSED_PARAMETER") mask: Int,
    @Suppress("UNUSED_PARAMETER") marker: Any?,
)

/** The answer to a consent status request. */
interface ConsentInfoUpdateListener {
    fun onUpdated(status: PrivacyOptionsRequirementStatus)
    fun onFailed(error: Throwable)
}
