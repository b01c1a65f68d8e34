package unnamed

import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kind 0: whether an ad host is blocked, that is its name does not resolve or resolves only to
 * this machine or to no address, as a blocking DNS answers. The name is looked up under
 * NetworkCheck.resolveAs when that setting is given.
 */
class HostCheckTask(val host: String, val unused: Any?, val kind: Int) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = try {
        InetAddress.getAllByName(NetworkCheck.resolveAs ?: host)
            .all { it.isLoopbackAddress || it.isAnyLocalAddress }
    } catch (e: Exception) {
        true
    }
}

/**
 * Kind 2: the one ad-blocker check. When most ad hosts are blocked, the sheet's purchase cards are
 * offered instead of the ads and the ad-blocker dialog shows.
 */
class BackgroundCheckTask(val kind: Int, val unused: Any?, val flags: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        NetworkCheck.checking = true
        try {
            if (NetworkCheck.checkAdHosts()) {
                withContext(Dispatchers.Main) {
                    BillingState.adBlockerDetectedLiveData.value = true
                    AdBlockerDialogCoroutine(2, null).invoke(this, null)
                }
            }
        } finally {
            NetworkCheck.checking = false
        }
    }
}

/** Whether the app runs on a test lab's device, where the ad check is skipped. */
object DeviceInfo {
    @JvmStatic
    fun isTestDevice(): Boolean =
        android.provider.Settings.System.getString(AppContext.get().contentResolver, "firebase.test.lab") == "true"
}
