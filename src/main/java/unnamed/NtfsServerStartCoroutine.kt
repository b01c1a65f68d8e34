/*
 * Starts the NTFS helper process and connects to it through two local sockets, a command channel
 * and a "hw" channel. startNtfsServer picks the two names, opens a server descriptor for each and
 * launches the helper with both names. It then accepts both connections on the IO dispatcher
 * within five seconds and returns the connected descriptors, or null after closing what it opened.
 * initializeNtfs binds the device, makes 29 unique ids, starts the helper and hands the channels
 * to native init. It then waits up to three seconds and clears the Ntfs caches.
 */
package unnamed

import android.content.Context
import com.torbera.data.Loader
import com.torbera.filesystems.fs.ntfs.Ntfs
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

suspend fun CoroutineScope.startNtfsServer(
    c: Context,
    deviceId: String,
    mode: Boolean,
    launchFlags: IntArray
): IntArray? {
    // Build the two socket endpoint names, used for server init and as process arguments.
    val (cmd, hw) = if (mode) {
        val dir = File(c.cacheDir, "sockets")
        // Removing the whole directory first clears socket files left there by earlier runs before
        // new ones are created.
        if (dir.exists()) FileUtils.delete(dir)
        dir.mkdirs()
        // Each name takes the next Ntfs.spare value, so with spare at 4 the names end in c4.s and
        // h5.s, and spare ends at 6.
        val cmdPath = "/" + dir.toString() + "/c" + Ntfs.spare++ + ".s"
        val hwPath = "/" + dir.toString() + "/h" + Ntfs.spare++ + ".s"
        // Normalize path separators: replace runs of backslashes/forward-slashes with single /
        val normalizedCmd = cmdPath.replace(Regex("\\\\+|/+"), "/")
        val normalizedHw = hwPath.replace(Regex("\\\\+|/+"), "/")
        Pair(normalizedCmd, normalizedHw)
    } else {
        val pkg = c.packageName
        Pair(
            MessageBuilderTwo.buildName(Ntfs.spare++, pkg, ".ntfs.cmd."),
            MessageBuilderTwo.buildName(Ntfs.spare++, pkg, ".ntfs.hw.")
        )
    }

    // Create server FDs directly in the calling coroutine.
    val cmdServerFd: Int
    val hwServerFd: Int
    try {
        cmdServerFd = Ntfs.initServer(cmd)
    } catch (e: Throwable) {
        ErrorLogger.log()
        return null
    }
    try {
        hwServerFd = Ntfs.initServer(hw)
    } catch (e: Throwable) {
        ErrorLogger.log()
        // The command server was already created, so it must be closed when only the hw server
        // fails.
        Ntfs.closeFd(cmdServerFd)
        return null
    }
    // A non-positive descriptor counts as failure, and both are passed to closeFd regardless of
    // which one failed.
    if (cmdServerFd <= 0 || hwServerFd <= 0) {
        Ntfs.closeFd(cmdServerFd)
        Ntfs.closeFd(hwServerFd)
        return null
    }

    try {
        // deviceId is the executable path. The arguments are the command name, the hw name, then
        // each launch flag in decimal, so [1, 0] adds "1" and "0".
        Ntfs.helperProcess = ProcessBuilder(
            deviceId,
            cmd,
            hw,
            *launchFlags.map { it.toString() }.toTypedArray()
        ).start()

        // Wait at most five seconds for both connected descriptors.
        val accepted = async(Dispatchers.IO) { doServer(cmdServerFd, hwServerFd) }
        val fds = withTimeoutOrNull(5000.milliseconds) { accepted.await() }
        // Null covers both the five-second expiry and a caught accept failure in doServer, and
        // both take this cleanup path.
        if (fds == null) {
            Ntfs.stopHelperIfHung()
            Ntfs.closeFd(cmdServerFd)
            Ntfs.closeFd(hwServerFd)
            return null
        }
        val connectedCmdFd = fds.first.toInt()
        val connectedHwFd = fds.second.toInt()

        if (connectedCmdFd <= 0 || connectedHwFd <= 0) {
            // Close any FDs that were accepted before the failure.
            Ntfs.closeFd(connectedCmdFd)
            Ntfs.closeFd(connectedHwFd)
            Ntfs.closeFd(cmdServerFd)
            Ntfs.closeFd(hwServerFd)
            return null
        }

        // Close the server sockets unless one of them is also a connected descriptor.
        if (cmdServerFd != connectedCmdFd && cmdServerFd != connectedHwFd &&
            hwServerFd != connectedCmdFd && hwServerFd != connectedHwFd
        ) {
            Ntfs.closeFd(cmdServerFd)
            Ntfs.closeFd(hwServerFd)
        }

        // Order is command descriptor first, then hw.
        return intArrayOf(connectedCmdFd, connectedHwFd)
    } catch (e: Exception) {
        Ntfs.closeFd(cmdServerFd)
        Ntfs.closeFd(hwServerFd)
        Ntfs.stopHelperIfHung()
        return null
    } catch (e: Throwable) {
        ErrorLogger.log()
        return null
    }
}

/** startNtfsServer as the block that formatNtfs runs in a scope of its own. */
class NtfsServerStartCoroutine(
    private val c: Context,
    private val deviceId: String,
    continuation: Continuation<*>?,
    private val mode: Boolean,
    private val launchFlags: IntArray
) : suspend (CoroutineScope) -> IntArray? {
    override suspend fun invoke(scope: CoroutineScope): IntArray? = scope.startNtfsServer(c, deviceId, mode, launchFlags)
}

/** Accepts the helper's two connections, command socket first. */
private fun doServer(cmdServerFd: Int, hwServerFd: Int): Pair<Int, Int>? = try {
    // Runs on the IO dispatcher because each accept blocks until the helper connects.
    Pair(Ntfs.acceptConnection(cmdServerFd), Ntfs.acceptConnection(hwServerFd))
} catch (t: Throwable) {
    ErrorLogger.log()
    null
}

suspend fun initializeNtfs(device: BlockDevice): Boolean {
    // Closes any previous session before the new device is assigned.
    Ntfs.close()
    Ntfs.device = device
    if (!Ntfs.isDeviceOpen()) {
        Ntfs.reset()
        return false
    }
    Ntfs.ready = false
    // 29 distinct random ids in 1..999 for the native side
    val ids = IntArray(29)
    val used = HashSet<Int>()
    // Redraws until an id is unused; 29 picks from 999 values makes repeats rare, so the loop ends
    // quickly.
    for (i in 0 until 29) {
        var id: Int
        do {
            id = (1..999).random()
        } while (used.contains(id))
        used.add(id)
        ids[i] = id
    }
    // Without helper channels initialization fails and the native side is never set up.
    val channels = Ntfs.startHelper(Loader.application, ids) ?: return false
    Ntfs.prepared = Ntfs.ntfsNativeInitJni(channels[0], channels[1], Ntfs.blockSize, Ntfs.sectorCount, ids)
    // withTimeout throws if the wait takes longer than 3000 ms, so this function then ends with
    // that exception instead of returning.
    withTimeout(3000.milliseconds, NativeReadyWait(2, null, 0))
    Ntfs.openFiles.clear()
    Ntfs.knownDirs.clear()
    // The result of native init decides success.
    return Ntfs.prepared
}
