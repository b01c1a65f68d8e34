package unnamed
import android.content.*
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.*
object UsbPermissionHelper {
    val connectionState = AtomicReference<Any?>(null)
    val activeRequests = AtomicInteger(0)
    val connectedLiveData = MutableLiveData<Boolean>(false)
    @JvmField var pendingResult = false
    @JvmField var progressDialog: AtomicReference<ProgressDialogFragment2>? = null
    @JvmField val usbReceiver = object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) {} }
    suspend fun refresh() {}
    fun startScan(application: com.torbera.commons.MyApplication) {}
    suspend fun updateDialog(usb: Boolean) {}
    fun getStateController(): BlockDevice2? = null
    fun getStateTime(): Long = 0
}
