/*
 * Suspend wrappers: one refreshes the current activity, cast to MainActivity, with throttling, and
 * the other two each update the USB permission dialog with false.
 */
package unnamed

import com.torbera.commons.MyMainActivity
import com.torbera.rufus.MainActivity

suspend fun refreshCurrentRwMode() {
    (MyMainActivity.current as MainActivity).refreshWithThrottle()
}
suspend fun updateUsbDialogFirst() {
    UsbPermissionHelper.updateDialog(false)
}
suspend fun updateUsbDialogSecond() {
    UsbPermissionHelper.updateDialog(false)
}
