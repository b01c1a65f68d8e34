/*
 * Mounts the first partition of a block device as a file system and publishes each result through
 * shared Ref holders that the caller reads. It throws when setup is aborted, polls every 100 ms
 * while the detector is busy, and charges 131072 to the memory budget. It then reads the partition
 * table, replaces any previous file system and opens the new one. Unit means success, and null
 * means a logged failure.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

class MainFileBlockDeviceOpener(
    private val device: Ref.ObjectRef<BlockDevice2>,
    private val region: Ref.ObjectRef<BlockRegion>,
    private val fileSystem: Ref.ObjectRef<ActiveTaskRegistry>,
    private val listenerRegistry: Ref.ObjectRef<ListenerRegistryHolder>
) {
    suspend operator fun invoke(): Unit? {
        if (DiskBootSetup.isAborted) {
            throw AbortException(0)
        }
        // Wait until the instance is no longer busy
        while (EmulatorDetector.getInstance().isBusy) {
            delay(100.milliseconds)
        }
        // Clamped at zero, so a budget of 100000 becomes 0 rather than negative.
        DiskBootSetup.memoryBudget = max(0L, DiskBootSetup.memoryBudget - 131072L)
        if (!device.element.isAvailable()) {
            AppLog.error("Main file block device is not available")
            return null
        }
        val entries: List<DiskGeometryConfig>? = StandardBlockDevice2.read(device.element)?.entries
        if (entries == null || entries.isEmpty()) {
            AppLog.error("Failed to read partition table entries")
            return null
        }
        // Only the first partition entry is mounted.
        region.element = BlockRegion(device.element, entries[0].offset(), entries[0].length())
        try {
            // Close errors on the previous instance are swallowed so they cannot stop the remount.
            fileSystem.element?.close()
        } catch (e: Exception) {
        }
        val created = MountingLoadingStateFragment.fileSystemFactory.create(region.element)
        if (created == null) {
            AppLog.error("Failed to create FileSystem for file system file block device")
            return null
        }
        fileSystem.element = created
        // If opening fails, fileSystem already holds the new unopened instance and
        // listenerRegistry keeps its old value.
        if (fileSystem.element.open().status != MountStatus.FAILED) {
            listenerRegistry.element = ListenerRegistryHolder.create()
            return Unit
        }
        AppLog.error("Failed to open file system on file block device")
        return null
    }
}
