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
    private val gpt: Boolean,
    private val fileSystem: FileSystemType,
    private val rawMode: Boolean,
    private val speedMode: Boolean,
    private val split: Boolean,
    private val bootImage: BootImageInfo?,
    val processingCost: Int
) {
    private var hasEnoughCoins: Boolean = false

    suspend operator fun invoke(coins: Boolean) {
        hasEnoughCoins = coins
        if (hasEnoughCoins) {
            // The screen is marked busy on Main before any selection is read or conversion starts.
            withContext(Dispatchers.Main) {
                (IsoStateClearer(7, fragment, null) as suspend CoroutineScope.() -> Any?)(this)
            }

            // Calculate cluster size, 0 when the selection can't be read
            var clusterSize = 0
            // clusterSize stays 0 if the cluster list, the selected position or the Number cast
            // fails.
            try {
                val clusterSizes = fragment.clusterSizes
                val selectedIndex = fragment.spinnerClusterSize.selectedItemPosition
                clusterSize = (clusterSizes[selectedIndex] as Number).toInt()
            } catch (e: Exception) {
            }

            try {
                // Get ISO reader and check non-bootable mode
                val isoReader = fragment.viewModel.archiveHandle.value

                val nonBootable = fragment.spinnerBootSelection.selectedItemPosition == 0

                // Get the image file and the progress panel
                val imageFile = fragment.viewModel.fileHandle.value

                val progressPanel = fragment.viewModel.progressPanel()

                // Start processing operation
                val processor = ChunkedPartitionJob(1, fragment, null)
                // Conversion runs on IO, and its exceptions leave withContext and reach the catch
                // below.
                withContext(Dispatchers.IO) {
                    // Call the main processing task
                    ConversionRunner(
                        processor,
                        bootImage,
                        rawMode,
                        gpt,
                        nonBootable,
                        split,
                        isoReader,
                        fileSystem,
                        clusterSize,
                        progressPanel,
                        imageFile,
                        speedMode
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
