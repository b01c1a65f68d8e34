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

    @JvmStatic
    fun showToastOnMainThread(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(MyApplication.current, message, Toast.LENGTH_SHORT).show()
        }
    }
}

fun showToastOnMainThread(message: String) = DiskBootSetup.showToastOnMainThread(message)
