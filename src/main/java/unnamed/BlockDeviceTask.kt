/*
 * Runs one suspend action chosen by kind, with first and second as its inputs. Kind 0 waits out a
 * gap since the last time in AdsManager.showTimes. Kind 1 hands second to PurchaseSync. Kind 2
 * pairs two Ntfs results. Kind 3 reports a block device failure code. Any other kind flushes the
 * block I/O of a WimLibIO handle. Kind 2 and the default return a value; the other kinds return
 * Unit.
 */
package unnamed

import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.filesystems.windows.WimLibIO
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BlockDeviceTask(
    private val kind: Int,
    private var first: Int,
    private var second: Int
) {
    suspend fun run(): Any? {
        when (kind) {
            0 -> {
                val now = System.currentTimeMillis()
                // An empty list reads as 0, which later means no wait.
                val last = synchronized(AdsManager.showTimesLock) {
                    AdsManager.showTimes.lastOrNull() ?: 0L
                }
                // Seconds left of the three second gap since the last recorded time
                val elapsed = (now - last) / 1000
                // For example, 1500 ms since the last time gives elapsed 1 and first 2, while 3000
                // ms or more, or no recorded time, gives 0.
                first = if (last > 0L && elapsed < 3L) (3L - elapsed).toInt() else 0
                withContext(Dispatchers.Main) {
                    AdDelayCoroutine(first, null, 10, false).run()
                }
                if (first > 0) {
                    // Only a positive remainder starts a countdown, and the new job replaces
                    // whatever AdsManager.sessionJob held.
                    AdsManager.sessionJob = AdsManager.ioScope.launch(Dispatchers.Main) {
                        CountdownCoroutine(first).countdown(this)
                    }
                }
                return Unit
            }
            1 -> {
                PurchaseSync.delayIfActive(second)
                return Unit
            }
            2 -> {
                // A failure in either call is logged and makes the whole result null, so callers
                // get a Pair only when both calls succeed.
                val n = try {
                    Ntfs.acceptConnection(first)
                } catch (t: Throwable) {
                    ErrorLogger.log()
                    return null
                }
                val m = try {
                    Ntfs.acceptConnection(second)
                } catch (t: Throwable) {
                    ErrorLogger.log()
                    return null
                }
                return Pair(n, m)
            }
            3 -> {
                UsbPermissionHelper.updateDialog(false)
                val reason = when (second) {
                    -1 -> "Null block device"
                    -2 -> "Very small device"
                    -3 -> DialogHelper.getString(StringResources.test_usb_fail_msg).plus(" Err (1)")
                    -4 -> DialogHelper.getString(StringResources.test_usb_fail_msg).plus(" Err (2)")
                    -5 -> DialogHelper.getString(StringResources.test_usb_fail_msg).plus(" Err (3)")
                    else -> "Unknown"
                }
                val error = IOException("Failed to read/write block device : $reason")
                UsbPermissionHelper.showToast(UsbPermissionHelper.describeError(error))
                return Unit
            }
            else -> {
                // A missing entry for second makes !! throw. The flush runs in the handle's own
                // scope, and this call suspends until it returns.
                val blockIo = WimLibIO.fsHandles[second]!!.blockIo
                return blockIo.scope.async {
                    FlushBlock(blockIo, null, 0).run()
                }.await()
            }
        }
    }
}
