package unnamed

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AlertDialog
import com.appodeal.ads.Appodeal
import com.torbera.commons.MyMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl

object NetworkCheck {
    @JvmField
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @JvmField
    var enabled = true

    @JvmField
    val allowedHosts = listOf(
        Appodeal.getEndpoint().toHttpUrl().host,
        "googleads.g.doubleclick.net",
        "pagead2.googlesyndication.com",
        "admob.com",
        "appodeal.com"
    )

    @JvmField
    var started = false

    /** The name every ad host is looked up under, when given (a test points it at a name that does not resolve). */
    @JvmField
    var resolveAs: String? = null

    @JvmField
    @Volatile
    var dialog: AlertDialog? = null

    @JvmField
    var checking = false

    // True when more than two of the ad hosts pass the host check; false when skipped,
    // without a validated network, or once the main activity stops running.
    @JvmStatic
    suspend fun checkAdHosts(): Boolean {
        if (DeviceInfo.isTestDevice()) {
            return false
        }
        // Any failure while reading connectivity is treated as being offline.
        val connected = try {
            if (DeviceInfo.isTestDevice()) {
                true
            } else {
                val manager = AppContext.get().getSystemService("connectivity") as ConnectivityManager
                val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                // The check needs a validated network, so a connection without working internet
                // does not count.
                capabilities != null &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        } catch (e: Exception) {
            false
        }
        if (!connected) {
            return false
        }
        var reachableCount = 0
        for (host in allowedHosts) {
            // Stops as soon as the main activity is no longer running, even part-way through the
            // host list.
            if (!MyMainActivity.isRunning) {
                return false
            }
            if (withContext(Dispatchers.IO, HostCheckTask(host, null, 0))) {
                reachableCount++
            }
        }
        // This needs at least three of the five listed hosts to pass.
        return reachableCount > 2
    }

    @JvmStatic
    fun startOnce() {
        // Only the first call launches the background check; later calls return at once.
        if (started) return
        started = true
        scope.launch(block = BackgroundCheckTask(2, null, 0))
    }
}
