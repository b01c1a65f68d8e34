/*
 * Creates a new "<partitionName>.img" file in a directory picked by the user, grows it to
 * settings.size, formats it with the chosen file system and label, and reports every outcome in a
 * dialog. The directory comes as a DocumentFile inside fileOperationResult. The same
 * ProgressDialogFragment2 stays open from file creation through formatting: its text changes
 * between steps, and it is dismissed before each result or error dialog on those paths. If
 * formatting reports FAILED, the new image is synced and deleted so no half-made file is left
 * behind. The function suspends, so it must run in a coroutine; only the allocation calls are
 * moved to Dispatchers.IO.
 */
package unnamed

import android.webkit.MimeTypeMap

import androidx.documentfile.provider.DocumentFile

import com.torbera.rufus.MainActivity

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createPartitionCoroutine(
    partitionName: String,
    activity: MainActivity,
    settings: ChunkState,
    fileSystemType: FileSystemType,
    fileOperationResult: OperationResult,
    volumeLabel: String
) {
    // Holds the opened image source, despite its name. It stays null until the file is opened, and
    // is set back to null if opening throws, which makes the check below skip allocation and
    // formatting.
    var error: UriRandomAccessSource? = null

    // Only a successful result with a non-null value goes on. Anything else falls through to the
    // final dialog, which shows the result's own message.
    if(fileOperationResult.status == ResultStatus.SUCCESS && fileOperationResult.value != null){
        // Created before the try so that the catch block can dismiss it too.
        val dialogFragment = ProgressDialogFragment2()
        try {
            // If the value is not a DocumentFile, this cast throws, and the outer catch reports it
            // as can_not_create_partition.
            val root = fileOperationResult.value as DocumentFile

            // The target must be a directory that is both readable and writable; otherwise
            // can_not_open_directory is shown.
            if(!root.isFile && root.canWrite() && root.canRead()) {

                // For partitionName "data", this looks for "data.img". An existing file of that
                // name is never overwritten; the file_already_exist dialog is shown instead.
                val exists = root.findFile(partitionName + ".img") != null
                if(!exists) {
                    dialogFragment.updateTexts(
                        DialogHelper.text(R.string.please_wait),
                        DialogHelper.text(R.string.creating_partition)
                    )
                    // Suspends until the progress dialog is shown, before the file is created.
                    dialogFragment.showSuspending(activity.supportFragmentManager, null)
                    var pm: DocumentFile? = null
                    run {
                        // For "data" this gives "/data.img". The File is only a path used to get
                        // the extension for the MIME lookup; nothing is created on disk here.
                        val filename = File("/$partitionName.img")
                        pm = root.createFile(
                            MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(FileUtils.extension(filename))?.run {
                                    // An empty MIME string counts as missing, so empty or unknown
                                    // types fall back to "application/octet-stream".
                                    if(isNotEmpty()) this else null
                                } ?: "application/octet-stream",
                            partitionName + ".img"
                        )
                    }
                    // createFile can return null. In that case this block is skipped and the "null
                    // imgFile" error below is shown.
                    pm?.let {
                        try {
                            error =
                                UriRandomAccessSource(AppContext.get().applicationContext, it.uri)
                        }
                        catch(e: Exception){
                            dialogFragment.dismissAfterDelay()
                            DialogHelper.show(
                                DialogHelper.text(R.string.error),
                                DialogHelper.text(R.string.can_not_create_partition) + "\n" + e.message,
                                DialogHelper.text(R.string.ok)
                            )
                            // The error dialog has already been shown, so the block below is
                            // skipped and control goes straight to the return after it.
                            error = null
                        }
                        if(error != null) {
                            // Retry the allocation up to five times until the requested size is reached.
                            var failedAttempts = 0
                            while (true) {
                                failedAttempts++
                                val allocated = withContext(Dispatchers.IO) {
                                    error!!.allocate(settings.size)
                                }

                                // Example: with size 1000, if the first call returns 400, then
                                // failedAttempts is 1 and 400 < 1000, so the loop continues. Once
                                // failedAttempts reaches 5, the loop breaks whatever the last call
                                // returned.
                                if ((failedAttempts < 5) && (allocated < settings.size)) continue
                                break
                            }

                            // Runs once the allocation loop has ended and before the source is
                            // handed to the formatter.
                            error!!.recalculateSize()

                            dialogFragment.updateTexts(
                                DialogHelper.text(R.string.please_wait),
                                DialogHelper.text(R.string.formatting)
                            )

                            val result = StorageProbe.invokeWithDefaults(
                                AppContext.get(),
                                error!!,
                                fileSystemType,
                                0,
                                // The label typed in the dialog; "system" when none was.
                                volumeLabel.ifEmpty { "system" },
                                false
                            )
                            dialogFragment.dismissAfterDelay()
                            // Any status other than FAILED counts as success, and the user is
                            // offered to open the image. The same source object is passed to both
                            // button actions.
                            if(result.status != ResultStatus.FAILED){
                                DialogHelper.show(
                                    DialogHelper.text(R.string.success),
                                    DialogHelper.text(R.string.your_partition_is_ready_would_you_like_to_open_it),
                                    DialogHelper.text(R.string.ok),
                                    DialogHelper.text(R.string.cancel),
                                    ActionContinuation(error!!, null, 6),
                                    DispatchSuspendLambda(error!!, null, 2)
                                )
                            }
                            else{
                                // The source is synced before the file is deleted. Deletion goes
                                // through a fresh single-URI DocumentFile built from the source's
                                // uri.
                                error!!.sync()
                                DocumentFile.fromSingleUri(
                                    AppContext.get().applicationContext,
                                    error!!.uri!!
                                )?.delete()

                                DialogHelper.show(
                                    DialogHelper.text(R.string.error),
                                    DialogHelper.text(R.string.can_not_create_partition) +
                                            "\n" + result.message(),
                                    DialogHelper.text(R.string.ok)
                                )
                            }
                        }
                        // Returns whether opening succeeded or not. So the "null imgFile" dialog
                        // below is reached only when createFile returned null.
                        return
                    }
                    dialogFragment.dismissAfterDelay()
                    DialogHelper.show(
                        DialogHelper.text(R.string.error),
                        DialogHelper.text(R.string.can_not_create_partition) + "\nnull imgFile",
                        DialogHelper.text(R.string.ok)
                    )
                    return
                }

                DialogHelper.show(
                    DialogHelper.text(R.string.error),
                    DialogHelper.text(R.string.file_already_exist),
                    DialogHelper.text(R.string.ok)
                )
                return
            }

            DialogHelper.show(
                DialogHelper.text(R.string.error),
                DialogHelper.text(R.string.can_not_open_directory),
                DialogHelper.text(R.string.ok)
            )
            return
        }
        catch(e: Exception){
            e.message
            dialogFragment.dismissAfterDelay()
            DialogHelper.show(
                DialogHelper.text(R.string.error),
                DialogHelper.text(R.string.can_not_create_partition) + "\n" + e.message,
                DialogHelper.text(R.string.ok)
            )
        }
        return
    }

    // Reached only when the directory result was not SUCCESS or carried no value.
    DialogHelper.show(
        DialogHelper.text(R.string.error),
        DialogHelper.text(R.string.can_not_open_directory) + "\n" + fileOperationResult.message(),
        DialogHelper.text(R.string.ok)
    )
}
