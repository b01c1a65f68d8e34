// Stand-in for Appodeal's consent manager (com.appodeal.consent), which no reachable registry
// serves: only the members the app calls. Without an ad network no privacy options are required.
package com.appodeal.consent

enum class PrivacyOptionsRequirementStatus { Unknown, NotRequired, Required }

object ConsentManager {
    @JvmStatic
    fun getPrivacyOptionsRequirementStatus() = PrivacyOptionsRequirementStatus.NotRequired
}
