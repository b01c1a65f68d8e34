/*
 * Shows a message dialog with one OK button on the current MyMainActivity and keeps
 * UsbPermissionHelper.dialogShowing and dialogRef in step with it. The shown dialog is stored in
 * dialogRef. Both values are cleared on dismiss or cancel, or when no usable activity exists. Any
 * throwable is printed and dropped.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import com.torbera.commons.MyMainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowAlertDialogCoroutine(private val message: String) {

    suspend fun run() {
        try {
            val act = MyMainActivity.current
            if (act == null || act.isFinishing || act.isDestroyed) {
                UsbPermissionHelper.dialogShowing.set(false)
                UsbPermissionHelper.dialogRef.set(null)
            } else {
                val b = AlertDialog.Builder(act, StyleRes.MyDialogTheme)
                    .setCancelable(false)
                    .setPositiveButton(DialogHelper.getString(StringResources.ok)) { _, _ -> }
                    .setMessage(message)
                    .setOnDismissListener { UsbPermissionHelper.dialogShowing.set(false); UsbPermissionHelper.dialogRef.set(null) }
                    .setOnCancelListener { UsbPermissionHelper.dialogShowing.set(false); UsbPermissionHelper.dialogRef.set(null) }
                // The builder is made on the calling thread, but show() runs on the main
                // dispatcher because Android UI calls require it.
                withContext(Dispatchers.Main) {
                    UsbPermissionHelper.dialogRef.set(b.show())
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
