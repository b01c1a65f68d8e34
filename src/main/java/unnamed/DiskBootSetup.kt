package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.torbera.commons.MyApplication

/** Boot-setup and write-session state shared by the tasks, and the app's toast. */
object DiskBootSetup {
    @JvmField
    @Volatile
    var actionHandled = false

    /** Set when the user cancels the running write; each task stops at its next check. */
    @JvmField @Volatile var isRunning = false
    val isAborted get() = isRunning
    val isCancelled get() = isRunning
    val cancelRequested get() = isRunning

    /** The write session: the next byte to write, the last progress report's time and offset. */
    @JvmField @Volatile var offset = 0L
    @JvmField @Volatile var lastUpdateTime = 0L
    @JvmField @Volatile var lastUpdateOffset = 0L

    /** Start and report times of the tasks, bytes written at the last report, bytes in flight. */
    @JvmField @Volatile var cachedBytes = 0L
    @JvmField @Volatile var lastWriteTime = 0L
    @JvmField @Volatile var sectorCount = 0L
    @JvmField @Volatile var pendingBytes = 0L

    /** A new write session: nothing written, nothing cancelled. */
    @JvmStatic
    fun reset() {
        isRunning = false
        offset = 0L
        lastUpdateTime = 0L
        lastUpdateOffset = 0L
        cachedBytes = 0L
        lastWriteTime = 0L
        sectorCount = 0L
        pendingBytes = 0L
    }

    /**
     * Prepares the drive for an image written byte for byte: its first and last MiB are cleared,
     * so no table of an earlier layout (the backup GPT at its end) outlives the write.
     */
    @JvmStatic
    suspend fun writeImageData(device: BlockDevice2) {
        val total = minOf(device.getSize(), 1L shl 20)
        val buffer = ByteArray(total.toInt())
        device.write(buffer.size, 0L, buffer)
        device.write(buffer.size, device.getSize() - total, buffer)
    }

    /** The partitions of the drive's MBR or GPT, or null when it has no table. */
    @JvmStatic
    suspend fun loadEntries(device: BlockDevice2) = ListenerRegistryHolder.instance.loadStats(device)?.entries

    /** A short message for the user (the toast). */
    @JvmStatic
    fun showMessage(message: String) = showToastOnMainThread(message)

    @JvmStatic
    fun showToastOnMainThread(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(MyApplication.current, message, Toast.LENGTH_SHORT).show()
        }
    }
}

fun showToastOnMainThread(message: String) = DiskBootSetup.showToastOnMainThread(message)

/** The copy loop's name for the write session. */
typealias WriteState = DiskBootSetup
