package unnamed

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import java.util.concurrent.atomic.AtomicInteger

/**
 * Receives the answer to a USB permission request and hands it to waitForPermission through the
 * state: 1 granted, -3 denied, -5 no device in the answer.
 */
class UsbPermissionCallback(private val permissionState: AtomicInteger, private val kind: Int) : (Context, Intent) -> Unit {
    override fun invoke(context: Context, intent: Intent) {
        permissionState.set(
            when {
                !intent.hasExtra(UsbManager.EXTRA_DEVICE) -> -5
                intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) -> 1
                else -> -3
            }
        )
    }
}
