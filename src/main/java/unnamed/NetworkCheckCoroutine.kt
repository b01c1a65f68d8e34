/*
 * A polling loop. Every 3 s it passes three facts to DiskBootSetup.updateStartupFiles: whether the
 * activity is resumed, whether a network is usable, and whether no purchase tokens are pending. It
 * stops once its scope is inactive. Cancellation is rethrown, and any other exception costs one
 * idle pass.
 */
package unnamed

import android.net.ConnectivityManager
import com.torbera.commons.MyMainActivity
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class NetworkCheckCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // True means the next pass polls. The scope check only happens on polling passes.
        var failedLastTime = true
        while (true) {
            if (failedLastTime) {
                if (!scope.isActive) break
                try {
                    val resumed = MyMainActivity.resumed
                    val connected = isConnected()
                    // True only while NetworkCheck.checking is set, purchase sync is disabled and
                    // the token list is empty.
                    val noPendingTokens = when {
                        NetworkCheck.checking -> {
                            PurchaseSync.isEnabled() == false && PurchaseSync.tokenList.isEmpty()
                        }
                        else -> false
                    }
                    DiskBootSetup.updateStartupFiles(resumed, connected, noPendingTokens)
                    val delayMs = 3000
                    delay(delayMs.milliseconds)
                    failedLastTime = true
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // After an exception, the next pass only resets the flag. Polling then resumes
                    // with no 3 s wait if the error came before the delay.
                    failedLastTime = false
                }
            } else {
                failedLastTime = true
            }
        }
    }

    private fun isConnected(): Boolean {
        return try {
            // With purchase sync enabled, the network counts as connected without asking the
            // system. Any exception counts as offline.
            if (!PurchaseSync.isEnabled()) {
                val ctx = AppContext.get()
                val cm = ctx.getSystemService("connectivity") as ConnectivityManager
                val nc = cm.getNetworkCapabilities(cm.activeNetwork)
                // A null capability set, as when there is no active network, counts as offline.
                nc != null && nc.hasCapability(16)
            } else true
        } catch (e: Exception) {
            false
        }
    }
}
