package unnamed

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine that starts processing in IsoBurnerFragment once the coin check is known.
 */
class ProcessingStartCoroutine(
    private val fragment: IsoBurnerFragment,
    private val isRawMode: Boolean,
    private val blockDevice: FileSystemType,
    private val writeFilesystem: Boolean,
    private val extended: Boolean,
    private val fileDeletion: Boolean,
    private val diskHandle: BootImageInfo?,
    val processingCost: Int
) {
    private var hasEnoughCoins: Boolean = false

    suspend operator fun invoke(coins: Boolean) {
        hasEnoughCoins = coins
        if (hasEnoughCoins) {
            // The state is cleared on Main before any selection is read or conversion starts.
            withContext(Dispatchers.Main) {
                (IsoStateClearer(7, fragment, null) as suspend CoroutineScope.() -> Any?)(this)
            }

            // Calculate block size, 0 when the selection can't be read
            var blockSize = 0
            // blockSize stays 0 if the cluster list, the selected position or the Number cast
            // fails.
            try {
                val clusterSizes = fragment.clusterSizes
                val selectedIndex = fragment.spinnerClusterSize.selectedItemPosition
                blockSize = (clusterSizes[selectedIndex] as Number).toInt()
            } catch (e: Exception) {
            }

            try {
                // Get ISO reader and check bootable mode
                val isoReader = fragment.viewModel.archiveHandle.value

                val isBootable = fragment.spinnerBootSelection.selectedItemPosition == 0

                // Get disk context and output paths
                val diskContext = fragment.viewModel.fileHandle.value

                val outputPaths = fragment.viewModel.outputPaths()

                // Start processing operation
                val processor = ChunkedPartitionJob(1, fragment, null)
                // Conversion runs on IO, and its exceptions leave withContext and reach the catch
                // below.
                withContext(Dispatchers.IO) {
                    // Call the main processing task
                    ConversionRunner(
                        processor,
                        diskHandle,
                        writeFilesystem,
                        isRawMode,
                        isBootable,
                        fileDeletion,
                        isoReader,
                        blockDevice,
                        blockSize,
                        outputPaths,
                        diskContext,
                        extended
                    ).run()
                }
            } catch (e: Exception) {
                // Any failure before or during conversion runs PreferencesResetTask on Main with
                // processingCost.
                withContext(Dispatchers.Main) {
                    resetPreferences(fragment, processingCost)
                }
            }
        } else {
            // Show error for insufficient coins
            val editor: SharedPreferences.Editor = DialogHelper.preferences.edit()
            // The legacy coin key is removed before the insufficient-coins dialog is shown.
            editor.remove(PurchaseSync.legacyKey)
            editor.apply()
            DialogHelper.show(
                DialogHelper.string(StringResources.error),
                DialogHelper.format(StringResources.you_don_t_have_enough_coins_to_start_processing_required_coins, processingCost),
                DialogHelper.string(StringResources.get_coins),
                DialogHelper.string(StringResources.close),
                ProfileOption(1, null, 0),
                null,
                992
            )
        }
    }
}
