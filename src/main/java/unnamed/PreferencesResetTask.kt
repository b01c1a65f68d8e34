/*
 * Coroutine steps for the ISO burner screen. One rebuilds the partition, file system and cluster
 * choices, then either re-runs the image and account observers or clears the picked image, account
 * and archive. The other clears the busy flag, waits through PurchaseSync and removes a stored key
 * from the shared preferences.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun resetBurnerState(controller: IsoBurnerFragment, flags: Int) {
    val vm = controller.viewModel

    // Only flags 1 keeps the current state and re-runs the observers; every other value clears it.
    if (flags == 1) {
        controller.updatePartitionTables(true)
        controller.updateFileSystems(true)
        controller.updateClusterSizes()
        controller.isoStreamObserver(vm.fileHandle.value)
        controller.fileSystemObserver(vm.account.value)
    } else {
        controller.updatePartitionTables(false)
        controller.updateFileSystems(false)
        controller.updateClusterSizes()
        // The image is closed on the IO dispatcher, and the view-model fields are nulled only
        // after that returns.
        withContext(Dispatchers.IO) {
            clearIsoState(controller)
        }
        vm.account.value = null
        vm.fileHandle.value = null
        vm.archiveHandle.value = null
    }
}

internal suspend fun resetPreferences(
    controller: IsoBurnerFragment,
    settingsFlag: Int
) {
    val vm = controller.viewModel
    // The screen is marked not busy before the wait and before the stored key is removed.
    vm.busy.value = false

    PurchaseSync.delayIfActive(settingsFlag)

    val prefs = DialogHelper.preferences
    val editor = prefs.edit()
    editor.remove(PurchaseSync.legacyKey)
    editor.apply()
}

/** Closes the picked image's file and releases its archive (IsoStateClearer's stage 0). */
internal suspend fun clearIsoState(controller: IsoBurnerFragment) {
    coroutineScope(IsoStateClearer(0, controller, null) as suspend CoroutineScope.() -> Any?)
}
