// Stand-in for the Appodeal ads SDK (com.appodeal.ads), which no reachable registry serves: only
// the members the app calls. There is no ad network here: initialisation reports that no ads are
// available, so the app's ad cards stay hidden.
package com.appodeal.ads

import android.content.Context

object Appodeal {
    const val BANNER = 4

    @Volatile
    var childDirected = false
        private set

    /** The ad network's server, which the app's ad-blocker check looks up. */
    @JvmStatic
    fun getEndpoint() = "https://a.appodeal.com/"

    @JvmStatic
    fun setChildDirectedTreatment(value: Boolean) {
        childDirected = value
    }

    @JvmStatic
    fun initialize(context: Context, appKey: String, adTypes: Int, callback: (List<String>) -> Unit) {
        callback(listOf("No ad network is available"))
    }
}
