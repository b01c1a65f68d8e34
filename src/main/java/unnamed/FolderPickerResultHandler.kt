/*
 * Processes the result returned by a system picker: with variant 0 it checks a picked document
 * tree against DialogHelper.pickDirMode, otherwise it opens the picked document as a
 * UriRandomAccessFile under DialogHelper.fileAccessMode. Every outcome, whether success, cancel,
 * missing data or exception, is handed over by launching a coroutine on Dispatchers.Main that
 * invokes DialogHelper.pendingPickDirTask or pendingFileTask with an OperationResult. The progress
 * dialog is shown only once the result code and intent pass, yet the finally block calls
 * dismissAfterDelay on every path.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.documentfile.provider.DocumentFile

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.commons.MyMainActivity

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// variant 0 handles a picked folder, any other value a picked file
class FolderPickerResultHandler(val resultCode: Int, val intent: Intent?, val variant: Int) {
    /**
     * Any variant other than 0 takes the file path, and variant also decides which pending task
     * onPickError reports to.
     */
    suspend fun handle() = if (variant == 0) handleFolderResult() else handleFileResult()

    private suspend fun handleFolderResult() {
        val dialog = ProgressDialogFragment2()
        try {
            if (resultCode != Activity.RESULT_OK) {
                // In the folder path a cancelled pick and missing data both reach
                // onFolderSelected(null), so the pending task sees FAILED with code 2 either way.
                CoroutineScope(Dispatchers.Main).launch { onFolderSelected(null) }
                return
            }
            if (intent == null || intent.data == null) {
                CoroutineScope(Dispatchers.Main).launch { onFolderSelected(null) }
                return
            }
            try {
                dialog.showAsync(DialogHelper.getString(R.string.loading), DialogHelper.getString(R.string.please_wait))
                // MyMainActivity.instance!! throws when there is no instance; that and any other
                // failure to show the dialog is caught, so the pick goes on without it.
                dialog.showSuspending(MyMainActivity.instance!!.supportFragmentManager, null)
            } catch (t: Throwable) {
                // the progress dialog is optional
            }
            // Permission on the tree URI is taken before DocumentFile reads it; a failure here
            // skips the inner catch and is recorded by the outer one.
            DialogHelper.takeUriPermission(AppContext.get(), intent, intent.data!!, true)
            try {
                val folder = DocumentFile.fromTreeUri(AppContext.get(), intent.data!!)
                val rw = DialogHelper.pickDirMode == "rw"
                val r = DialogHelper.pickDirMode == "r"
                // Example: mode "rw" needs canRead and canWrite, "r" needs only canRead, and any
                // other mode leaves both true, so only exists and isDirectory are checked.
                val canRead = (!rw && !r) || folder?.canRead() == true
                val canWrite = !rw || folder?.canWrite() == true
                if (folder != null && folder.exists() && folder.isDirectory && canRead && canWrite) {
                    CoroutineScope(Dispatchers.Main).launch { onFolderSelected(folder) }
                } else {
                    CoroutineScope(Dispatchers.Main).launch { onFolderSelected(null) }
                }
            } catch (t: Throwable) {
                // Unlike the outer catch, failures here are reported without being recorded to
                // Crashlytics.
                CoroutineScope(Dispatchers.Main).launch { onPickError(t) }
            }
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
            CoroutineScope(Dispatchers.Main).launch { onPickError(t) }
        } finally {
            dialog.dismissAfterDelay()
        }
    }

    private suspend fun handleFileResult() {
        val dialog = ProgressDialogFragment2()
        try {
            if (resultCode != Activity.RESULT_OK) {
                CoroutineScope(Dispatchers.Main).launch { onPathInputFinish(null) }
                return
            }
            if (intent == null) {
                CoroutineScope(Dispatchers.Main).launch { onPathInputFinish("") }
                return
            }
            try {
                dialog.showAsync(DialogHelper.getString(R.string.loading), DialogHelper.getString(R.string.please_wait))
                dialog.showSuspending(MyMainActivity.instance!!.supportFragmentManager, null)
            } catch (t: Throwable) {
                // the progress dialog is optional
            }

            // intent.data wins; otherwise the first clipData item is used, and an empty clip or no
            // clip leaves uri null.
            val uri: Uri? = intent.data ?: intent.clipData?.let { clip -> if (clip.itemCount > 0) clip.getItemAt(0)?.uri else null }
            if (uri == null) {
                CoroutineScope(Dispatchers.Main).launch { onPathInputFinish("") }
                return
            }
            DialogHelper.takeUriPermission(AppContext.get(), intent, uri, false)

            try {
                val rw = DialogHelper.fileAccessMode == "rw"
                val r = DialogHelper.fileAccessMode == "r"
                val f = UriRandomAccessFile(AppContext.get(), uri, DialogHelper.fileAccessMode)
                val canRead = f.inputChannel?.isOpen == true
                // Example: mode "r" needs an open input channel, "rw" needs both channels, other
                // modes skip both checks; the file is closed before throwing, and the throw lands
                // in the catch below and reaches onPickError.
                if(!canRead && (rw||r)) { closeChannels(f); throw SecurityException("File cannot be read") }
                val canWrite = f.outputChannel?.isOpen == true
                if(!canWrite && rw) { closeChannels(f); throw SecurityException("File cannot be written") }

                // On success the open file is handed to pendingFileTask and is not closed here.
                CoroutineScope(Dispatchers.Main).launch { onFileSelected(f) }
            } catch (t: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(t)
                CoroutineScope(Dispatchers.Main).launch { onPickError(t) }
            }
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
            CoroutineScope(Dispatchers.Main).launch { onPickError(t) }
        } finally {
            dialog.dismissAfterDelay()
            // Keeps handle() suspended 300 ms after the dismiss call on every path.
            delay(300.milliseconds)
        }
    }

    // The outcome goes to the task waiting for this pick: the folder's or the file's.
    private suspend fun onFolderSelected(folder: DocumentFile?) = DialogHelper.pendingPickDirTask?.invoke(
        if (folder != null) OperationResult(ResultStatus.SUCCESS, folder)
        else OperationResult(ResultStatus.FAILED, null, "No directory selected or data is null", 2)
    )

    private fun closeChannels(f: UriRandomAccessFile) {
        // runCatching drops any close error, so the SecurityException thrown next is the one
        // reported.
        runCatching { f.close() }
    }

    private suspend fun onFileSelected(file: UriRandomAccessFile) =
        DialogHelper.pendingFileTask?.invoke(OperationResult(ResultStatus.SUCCESS, file))

    // null when the pick was cancelled, "" when it gave no file.
    private suspend fun onPathInputFinish(path: String?) = DialogHelper.pendingFileTask?.invoke(
        if (path == null) OperationResult(ResultStatus.CANCELED, null, null, 6)
        else OperationResult(ResultStatus.FAILED, null, "No file selected or data is null", 2)
    )

    /**
     * variant picks the pending task; a null message falls back to toString, so the result always
     * carries text.
     */
    private suspend fun onPickError(t: Throwable) =
        (if (variant == 0) DialogHelper.pendingPickDirTask else DialogHelper.pendingFileTask)
            ?.invoke(OperationResult(ResultStatus.FAILED, null, t.message ?: t.toString(), 2))
}
