package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The main screen's answer to a finished task. Kind 0 gets the image file that the picker gave
 * (a result holding its UriRandomAccessFile): it is inspected, and the screen shows what it is.
 * Kind 1 gets the result of a write.
 */
class ChunkedPartitionJob(
    val kind: Int,
    val fragment: SettingsScreen,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (OperationResult) -> Unit {
    override suspend fun invoke(result: OperationResult) {
        when (kind) {
            0 -> {
                if (result.status != ResultStatus.SUCCESS) {
                    // A cancelled pick keeps the image that was there.
                    if (result.status == ResultStatus.FAILED) {
                        DialogHelper.showDialog(
                            DialogHelper.getString(StringResources.error),
                            DialogHelper.getString(StringResources.can_not_open_file) + "\n" + result.message(),
                            DialogHelper.getString(StringResources.ok)
                        )
                    }
                    return
                }
                try {
                    OpenIsoFileAction(fragment, result)()
                } catch (e: Exception) {
                    fragment.viewModel.progressDialog().dismissAfterDelay()
                    DialogHelper.showDialog(
                        DialogHelper.getString(StringResources.error),
                        e.message,
                        DialogHelper.getString(StringResources.ok)
                    )
                }
                IsoPanelUpdater(fragment, fragment.viewModel.account.value)()
            }
            // A write has ended (burn() has shown its result): the screen is no longer busy.
            1 -> withContext(Dispatchers.Main) {
                fragment.viewModel.busy.value = false
                fragment.refreshControls()
            }
        }
    }
}
