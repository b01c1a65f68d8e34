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
    suspend fun handle() = if (variant == 0) handleFolderResult() else handleFileResult()

    private suspend fun handleFolderResult() {
        val dialog = ProgressDialogFragment2()
        try {
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled pick reports a null folder; callbacks are launched on the main
                // dispatcher and not awaited.
                CoroutineScope(Dispatchers.Main).launch { onFolderSelected(null) }
                return
            }
            // A missing intent or URI is reported the same way as a cancellation.
            if (intent == null || intent.data == null) {
                CoroutineScope(Dispatchers.Main).launch { onFolderSelected(null) }
                return
            }
            try {
                dialog.showAsync(StorageAccess.getString(R.string.loading), StorageAccess.getString(R.string.please_wait))
                dialog.showSuspending(MyMainActivity.instance!!.supportFragmentManager, null)
            } catch (t: Throwable) {
                // the progress dialog is optional
            }
            StorageAccess.takeUriPermission(AppContext.get(), intent, intent.data!!, true)
            try {
                val folder = DocumentFile.fromTreeUri(AppContext.get(), intent.data!!)
                // Mode "rw" requires both read and write, "r" requires only read, and any other
                // mode skips both checks, leaving only existence and directory type.
                val rw = StorageAccess.folderAccessMode == "rw"
                val r = StorageAccess.folderAccessMode == "r"
                val canRead = (!rw && !r) || folder?.canRead() == true
                val canWrite = !rw || folder?.canWrite() == true
                if (folder != null && folder.exists() && folder.isDirectory && canRead && canWrite) {
                    CoroutineScope(Dispatchers.Main).launch { onFolderSelected(folder) }
                } else {
                    CoroutineScope(Dispatchers.Main).launch { onFolderSelected(null) }
                }
            } catch (t: Throwable) {
                // Failures here reach the callback but, unlike the outer catch, are not recorded
                // to Crashlytics.
                CoroutineScope(Dispatchers.Main).launch { onPickError(t) }
            }
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
            CoroutineScope(Dispatchers.Main).launch { onPickError(t) }
        } finally {
            // Runs on every path, including the early returns taken before the dialog was shown.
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
                // A missing intent yields an empty string, while cancellation yields null, so the
                // two outcomes stay distinguishable.
                CoroutineScope(Dispatchers.Main).launch { onPathInputFinish("") }
                return
            }
            try {
                dialog.showAsync(StorageAccess.getString(R.string.loading), StorageAccess.getString(R.string.please_wait))
                dialog.showSuspending(MyMainActivity.instance!!.supportFragmentManager, null)
            } catch (t: Throwable) {
                // the progress dialog is optional
            }

            // Without data, the first clip item is used; an empty clip leaves the URI null.
            val uri: Uri? = intent.data ?: intent.clipData?.let { clip -> if (clip.itemCount > 0) clip.getItemAt(0)?.uri else null }
            if (uri == null) {
                CoroutineScope(Dispatchers.Main).launch { onPathInputFinish("") }
                return
            }
            StorageAccess.takeUriPermission(AppContext.get(), intent, uri, false)

            try {
                // As for folders: "rw" needs both channels open, "r" only the input channel, and
                // other modes skip both checks.
                val rw = StorageAccess.fileAccessMode == "rw"
                val r = StorageAccess.fileAccessMode == "r"
                val f = UriRandomAccessFile(AppContext.get(), uri, StorageAccess.fileAccessMode)
                val canRead = f.inputChannel?.isOpen == true
                if(!canRead && (rw||r)) throw SecurityException("File cannot be read")
                val canWrite = f.outputChannel?.isOpen == true
                if(!canWrite && rw) throw SecurityException("File cannot be written")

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
            // handle() only returns after this pause, once dismissal has been requested.
            delay(300.milliseconds)
        }
    }
}
