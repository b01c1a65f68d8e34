/*
 * Dispatches on a fixed caseId to one of several unrelated suspend actions: waiting for the NTFS
 * driver, running cleanup or reset work on IoDispatcher, updating USB session state and dialogs,
 * and reporting failed or canceled directory and file picks to DialogHelper callbacks. Each
 * instance is a suspend function of a CoroutineScope, so it can be passed where a coroutine block
 * is expected, though the scope argument is never used. Most branches return Unit, but case 6 can
 * return null and case 8 can return the Int from Log.e. Any caseId outside 0–15 runs the default
 * startup-check branch.
 */
package unnamed

import android.util.Log
import com.torbera.commons.MyMainActivity
import com.torbera.filesystems.fs.ntfs.Ntfs
import java.io.IOException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Runs one of several independent suspend tasks, chosen by [caseId]. */
class DeviceActionCoroutine(
    private val caseId: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {

        when (caseId) {
            0 -> {
                // Poll until the NTFS driver reports ready.
                while (!Ntfs.ready) {
                    // Polls every 100 ms with no timeout; because delay is cancellable, the loop
                    // ends only when Ntfs.ready turns true or the coroutine is cancelled.
                    delay(100.toDuration(DurationUnit.MILLISECONDS))
                }
                return Unit}
            // Suspends until CleanupCoroutine finishes on IoDispatcher; the value withContext
            // returns is discarded and Unit is returned.
            1 -> {withContext(
                IoDispatcher,
                CleanupCoroutine( 2,  null, 25))
                return Unit}
            // If no onDiskReady callback is registered, the branch returns Unit without doing
            // anything.
            2 -> {val function = DiskBootSetup.onDiskReady ?: return Unit
                function.invoke()
                return Unit}
            3 -> {UsbPermissionHelper.syncConnectedState()
                return Unit}
            // Cases 4 and 5 make the same ResetCoroutine call on IoDispatcher and suspend until it
            // completes.
            4 -> {withContext(
                IoDispatcher,
                ResetCoroutine( true,  null, 1))
                return Unit}
            5 -> {withContext(
                IoDispatcher,
                ResetCoroutine( true,  null, 1))
                return Unit}
            // With no current session, collectStats is skipped and the branch returns null instead
            // of Unit.
            6 -> {val session = UsbPermissionHelper.connectionState.get() ?: return null
                session.collectStats()
                return Unit}
            7 -> {UsbPermissionHelper.updateDialog(false)
                // The message gets the suffix " Err (0)" and is wrapped in an IOException, so
                // describeError formats it as a Throwable before it is toasted.
                val s: String = DialogHelper.getString(StringResources.test_usb_fail_msg)
                val th: Throwable = IOException(s+" Err (0)")
                UsbPermissionHelper.showToast(UsbPermissionHelper.describeError(th))
                return Unit}
            8 -> {try {
                // If the provider holds some other type, this cast throws ClassCastException,
                // which the catch below logs.
                val progressDialog = UsbPermissionHelper.getProgressDialog().get() as ProgressDialogFragment2
                val pleaseWait = StringResources.please_wait
                ProgressDialogFragment2.showAsync(progressDialog
                    , DialogHelper.getString(pleaseWait),
                    DialogHelper.getString(StringResources.ejecting_usb_device_please_wait)
                    ,  null, null, null,  null, null, null, 508)
                val activity = MyMainActivity.instance
                // The second show runs only while the activity exists and is neither finishing nor
                // destroyed, so its fragment manager is never used after that point.
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    val progressDialog2 = UsbPermissionHelper.getProgressDialog().get() as ProgressDialogFragment2
                    val supportFragmentManager = activity.getSupportFragmentManager()
                    progressDialog2.showSuspending(supportFragmentManager,  null)
                }
                 } catch (th2: Throwable) {
                val str = UsbPermissionHelper.TAG
                // Any throwable from either cast or either show is logged, and the Int returned by
                // Log.e becomes this branch's result.
                return Log.e(str, "Error showing progress dialog", th2)
                }
                return Unit}
            9 -> {
                // The observer is removed only when a session with a device exists and its
                // LiveData has observers; the state is read again below, so each read has its own
                // null checks.
                val session = UsbPermissionHelper.connectionState.get()
                val device = session?.device
                if (device != null) {
                    val liveData = device.getLiveData()
                    if (liveData != null && liveData.hasObservers()) {
                        val session2 = UsbPermissionHelper.connectionState.get()
                        val device2 = session2?.device
                        if (device2 != null) {
                            val lifecycleOwnerProviderProvider2 = device2.getLiveData()
                            if (lifecycleOwnerProviderProvider2 != null) {
                                val observer = ObserverAdapter(UsbPermissionHelper.handler, 4)
                                lifecycleOwnerProviderProvider2.removeObserver(observer)
                            }
                        }
                    }
                }
                // The progress dialog is dismissed on every path, whether or not an observer was
                // removed.
                val progressDialog = UsbPermissionHelper.getProgressDialog().get() as ProgressDialogFragment2
                progressDialog.dismissAfterDelay()
                 return Unit}
            // Cases 10–12 report to the directory callback and cases 13–15 to the file callback:
            // failures send FAILED with a message and 2, cancellations send CANCELED with a null
            // message and 6. Nothing happens when the callback is null.
            10 -> {val callback = DialogHelper.directoryResultCallback
                if (callback != null) {
                    val result = FormatResult(
                        ResultCode.FAILED,  null,  "Directory not accessible or doesn't exist", 2)
                    callback.invoke(result)}
                return Unit}
            11 -> {val callback = DialogHelper.directoryResultCallback
                if (callback != null) {
                    val result = FormatResult(ResultCode.FAILED,  null, "No directory selected or data is null", 2)
                    callback.invoke(result)}
                return Unit}
            12 -> {val callback = DialogHelper.directoryResultCallback
                if (callback != null) {
                    val result = FormatResult(ResultCode.CANCELED, null, null, 6)
                    callback.invoke(result)}
                return Unit}
            13 -> {val callback = DialogHelper.fileResultCallback
                if (callback != null) {
                    val result = FormatResult(ResultCode.FAILED,  null, "No file selected", 2)
                    callback.invoke(result)}
                return Unit}
            14 -> {val callback = DialogHelper.fileResultCallback
                if (callback != null) {
                    val result = FormatResult(ResultCode.FAILED,  null, "No file selected or data is null", 2)
                    callback.invoke(result)}
                return Unit}
            15 -> {val callback = DialogHelper.fileResultCallback
                if (callback != null) {
                    val result = FormatResult(
                        ResultCode.CANCELED, null, null, 6)
                    callback.invoke(result)}
                return Unit}
            else -> {delay(200.toDuration(DurationUnit.MILLISECONDS))
                val utils = SectorUtils
                val activity = MyMainActivity.instance
                if (activity != null) {
                    utils.runStartupChecks(activity)}
                return Unit}
        }
    }
}
