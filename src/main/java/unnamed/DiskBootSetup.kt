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

    /** Set while a write or format runs; file-system work waits for it. */
    @JvmField
    @Volatile
    var isRunning = false

    /** The partitions of the drive's MBR or GPT, or null when it has no table. */
    @JvmStatic
    suspend fun loadEntries(device: BlockDevice2) = ListenerRegistryHolder.instance.loadStats(device)?.entries

    @JvmStatic
    fun showToastOnMainThread(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(MyApplication.current, message, Toast.LENGTH_SHORT).show()
        }
    }
}

fun showToastOnMainThread(message: String) = DiskBootSetup.showToastOnMainThread(message)
