package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.torbera.commons.MyApplication

/** Shows a short toast from any thread. */
fun showToastOnMainThread(message: String) {
    Handler(Looper.getMainLooper()).post {
        Toast.makeText(MyApplication.current, message, Toast.LENGTH_SHORT).show()
    }
}
