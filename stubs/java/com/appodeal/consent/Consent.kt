// Stand-in for Appodeal's consent manager (com.appodeal.consent), which no reachable registry
// serves: only the members the app calls. Without an ad network no privacy options are required.
package com.appodeal.consent

import android.app.Activity

enum class PrivacyOptionsRequirementStatus { Unknown, NotRequired, Required }

object ConsentManager {
    @JvmStatic
    fun getPrivacyOptionsRequirementStatus() = PrivacyOptionsRequirementStatus.NotRequired

    /** The privacy options form: without an ad network it has nothing to show. */
    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity) {}
}
