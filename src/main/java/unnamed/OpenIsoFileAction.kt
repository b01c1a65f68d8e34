/*
 * Opens the ISO file chosen in an IsoBurnerFragment as a suspending action. It shows a progress
 * dialog and runs a coroutine task on ContextHolder.dispatcher, after which the view model's file
 * handle must be non-null. It then inspects the file on the IO dispatcher to fill a BootImageInfo
 * and obtain an ArchiveHandle. An unsupported file is closed, its state is cleared and an error
 * dialog is shown. Otherwise FileOperationCoroutine receives the results, and a warning follows
 * when no setup is needed.
 */
package unnamed

import androidx.fragment.app.FragmentManager
import com.torbera.commons.MyMainActivity
import com.torbera.sevenzipjbinding.ArchiveFormat
import com.torbera.sevenzipjbinding.IInArchive
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class OpenIsoFileAction(
    private val isoBurnerFragment: IsoBurnerFragment,
    private val result: OperationResult?,
) {

    @Throws(Exception::class)
    suspend operator fun invoke() {
        val progressDialog: ProgressDialogFragment2 = isoBurnerFragment.viewModel.progressDialog()
        progressDialog.showAsync(
            DialogHelper.getString(StringResources.please_wait),
            DialogHelper.getString(StringResources.reading_iso_file)
        )
        // Any exception while looking up the fragment manager leaves fm null, and the suspending
        // show below is then skipped.
        var fm: FragmentManager? = null
        try {
            if (MyMainActivity.current != null) {
                fm = MyMainActivity.current!!.getSupportFragmentManager()
            }
        } catch (e: Exception) {
            fm = null
        }
        if (fm != null) {
            isoBurnerFragment.viewModel.progressDialog().showSuspending(
                fm,
                isoBurnerFragment.viewModel.progressDialog().javaClass.name
            )
        }

        // withContext suspends until this task returns, so the file-handle check below sees its
        // effects.
        CoroutineLauncher.withContext(ContextHolder.dispatcher, CoroutineTask2(isoBurnerFragment, result, null, 5) as suspend CoroutineScope.() -> Any?)

        if (isoBurnerFragment.viewModel.fileHandle.value == null) {
            throw Exception(DialogHelper.getString(StringResources.error_open_file))
        }

        val bootImageInfo = BootImageInfo()
        // A null ArchiveHandle means no archive was opened, although bootImageInfo may still have
        // been filled during inspection.
        val archiveHandle = CoroutineLauncher.withContext(IoDispatcher.dispatcher) {
            ArchiveInspector(
                AppContext.getApplication(),
                bootImageInfo,
                isoBurnerFragment.viewModel.fileHandle.value as UriRandomAccessFile
            )()
        } as ArchiveHandle?

        val isoArchiveFormat: ArchiveFormat? =
            if (archiveHandle == null) null
            else (archiveHandle.getArchive() as IInArchive?)?.archiveFormat

        Objects.toString(isoArchiveFormat)

        // The file is rejected only when no archive handle came back and no patch, update or SDK
        // marker qualifies. A patch or update qualifies when the info is not valid or has drivers.
        // For example, a null handle with hasPatch true and isValid false keeps the file.
        if (archiveHandle == null
            && (!bootImageInfo.hasPatch || bootImageInfo.isValid && !bootImageInfo.hasDrivers)
            && (!bootImageInfo.hasUpdate || bootImageInfo.isValid && !bootImageInfo.hasDrivers)
            && !bootImageInfo.hasSdk
        ) {
            // Safe calls let either the file handle or an earlier archive be absent before state
            // is cleared.
            val file = isoBurnerFragment.viewModel.fileHandle.value as UriRandomAccessFile?
            file?.close()
            val handle = isoBurnerFragment.viewModel.archive.value as ArchiveHandle?
            handle?.release()
            CoroutineLauncher.withContext(ContextHolder.dispatcher, IsoStateClearer(2, isoBurnerFragment, null) as suspend CoroutineScope.() -> Any?)
            isoBurnerFragment.viewModel.progressDialog().dismissAfterDelay()
            DialogHelper.showDialog(
                DialogHelper.getString(StringResources.error),
                DialogHelper.getString(StringResources.unsupported_file),
                DialogHelper.getString(StringResources.ok)
            )
            return
        }

        CoroutineLauncher.withContext(
            ContextHolder.dispatcher,
            FileOperationCoroutine(isoBurnerFragment, archiveHandle, bootImageInfo, null, 2) as suspend CoroutineScope.() -> Any?
        )
        isoBurnerFragment.viewModel.progressDialog().dismissAfterDelay()

        // A BootImageInfo that needs no setup leads to a warning with OK and Cancel. Otherwise the
        // method ends after dismissing the progress dialog.
        if (!bootImageInfo.needsSetup()) {
            DialogHelper.showDialog(
                DialogHelper.getString(StringResources.warning),
                DialogHelper.getString(StringResources.non_bootable_warning),
                DialogHelper.getString(StringResources.ok),
                DialogHelper.getString(StringResources.cancel),
                null,
                DispatchSuspendLambda(isoBurnerFragment, null, 1)
            )
        }
    }
}
