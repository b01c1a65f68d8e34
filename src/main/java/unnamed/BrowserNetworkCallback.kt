package unnamed

import android.net.ConnectivityManager
import android.net.Network
import com.torbera.commons.BrowserActivity

/**
 * Tells the browser's page when the network comes and goes. When a network comes while the offline
 * page is shown, the screen starts again, and so loads its start page.
 */
class BrowserNetworkCallback(val activity: BrowserActivity, val kind: Int) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        activity.runOnUiThread {
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            activity.webView.setNetworkAvailable(true)
            if (activity.webView.url == OFFLINE_PAGE) activity.recreate()
        }
    }

    override fun onLost(network: Network) {
        activity.runOnUiThread { activity.webView.setNetworkAvailable(false) }
    }

    companion object {
        const val OFFLINE_PAGE = "file:///android_asset/offline.html"
    }
}
