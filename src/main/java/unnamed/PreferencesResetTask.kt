package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetBurnerState(controller: IsoBurnerFragment, flags: Int) {
    val vm = controller.viewModel

    // Flag 1 rebuilds the lists and pushes the current ISO and file system values to the
    // observers. Any other value clears them all.
    if (flags == 1) {
        controller.populatePartitionTables(true)
        controller.populateFileSystems(true)
        controller.updateClusterSizes()
        val iso = controller.isoStreamObserver
        val isoVal = vm.isoStream.value
        iso.invoke(isoVal)
        val fs = controller.fileSystemObserver
        val fsVal = vm.fileSystem.value
        fs.invoke(fsVal)
    } else {
        controller.populatePartitionTables(false)
        controller.populateFileSystems(false)
        controller.updateClusterSizes()
        // clearIsoState runs on the IO dispatcher, off the caller's thread.
        withContext(Dispatchers.IO) {
            clearIsoState(controller)
        }
        vm.fileSystem.value = null
        vm.isoStream.value = null
        vm.partitionTable.value = null
    }
}

internal suspend fun resetPreferences(
    controller: IsoBurnerFragment,
    settingsFlag: Int
) {
    val vm = controller.viewModel
    val ignore = false
    val flagStateFlow = vm.advancedEnabled
    // Advanced mode is turned off before the wait and before the stored key is removed.
    flagStateFlow.value = ignore

    PurchaseSync.delayIfActive(settingsFlag)

    val prefs = AppPreferences.preferences
    val editor = prefs.edit()
    editor.remove(PurchaseSync.PREFERENCE_KEY)
    editor.apply()
}
