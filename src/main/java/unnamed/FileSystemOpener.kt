/*
 * Opens a file system on the first partition of either a main file-backed block device or a USB
 * block device. Devices, the partition region and the file system are published through `Ref`
 * holders that the caller shares. `open` first honours an abort flag and waits until the app is no
 * longer busy, then takes one of two branches. Each branch closes any previous file system before
 * installing a new one. Every failure is logged and returns null, and success returns `Unit`.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds

class FileSystemOpener(
    private val useMainFileDevice: Boolean,
    private val mainDeviceRef: Ref.ObjectRef<BlockDevice2?>,
    private val blockDeviceRef: Ref.ObjectRef<BlockRegion?>,
    private val fileSystemRef: Ref.ObjectRef<ActiveTaskRegistry?>,
    private val usbDeviceRef: Ref.ObjectRef<BlockDevice2?>,
    // 0 or 1; mode 1 checks for abort and waits once more, and reports a missing USB device
    private val mode: Int
) {
    /**
     * Returns `Unit` on success and null on any failure. It throws `AbortException` only when
     * `DiskBootSetup.isRunning` is set.
     */
    suspend fun open(): Any? {
        // Only this exact status marks a failed open. Any other status returned by `open()` counts
        // as success.
        val status = ResultStatus.FAILED

        if (DiskBootSetup.isRunning) throw AbortException(0)
        // Polls every 100 ms with no timeout, so a context that stays busy suspends this call
        // indefinitely.
        while (AppContext.current().isBusy) {
            delay(100.milliseconds)
        }
        // Modes other than 0 check the abort flag again after the first wait. This catches a setup
        // that started during that wait.
        if (mode != 0) {
            if (DiskBootSetup.isRunning) throw AbortException(0)
            while (AppContext.current().isBusy) {
                delay(100.milliseconds)
            }
        }
        if (useMainFileDevice) {
            val fileBlockDevice = mainDeviceRef.element
            if (fileBlockDevice == null) {
                ErrorLogger2.e("Main file block device is not available")
                return null
            }
            // Only `FileBlockDevice` instances are probed. Other `BlockDevice2` types pass
            // straight through.
            if ((fileBlockDevice as? FileBlockDevice)?.probeAccess() == false) {
                ErrorLogger2.e("Main file block device is not available")
                return null
            }
            val rootPartitionParams = (mainDeviceRef.element as BlockDevice2).let {
                ListenerRegistryHolder.instance.loadStats(it)
            }
            val entries = rootPartitionParams?.entries
            if (rootPartitionParams == null || entries == null || entries.isEmpty()) {
                ErrorLogger2.e("Failed to read partition table entries")
                return null
            }
            // The region covers only the first partition table entry, from its `firstBlock` for
            // `blockCount` blocks. Any further entries are ignored.
            blockDeviceRef.element = BlockRegion(
                mainDeviceRef.element as BlockDevice2,
                entries[0].firstBlock,
                entries[0].blockCount
            )
            val blockDevice = blockDeviceRef.element
            if (blockDevice == null) {
                ErrorLogger2.e("Failed to initialize file system block device")
                return null
            }

            (fileSystemRef.element as ActiveTaskRegistry?)?.let { try { it.close() } catch (e: Exception) {} }
            // The old file system has already been closed. A failure from here on leaves
            // `fileSystemRef` holding that closed instance.
            val fileSystemBlockDevice = blockDeviceRef.element
            if (fileSystemBlockDevice == null) {
                ErrorLogger2.e("Failed to create file system block device")
                return null
            }
            // Suspends until the current provider yields a file system for the region. Null means
            // creation failed.
            val fileSystem = FileSystemProviders.current.awaitResult(
                fileSystemBlockDevice
            )
            if (fileSystem == null) {
                ErrorLogger2.e("Failed to create FileSystem for file system file block device")
                return null
            }
            // The new file system is stored before it is opened, so the caller sees it even when
            // opening fails.
            fileSystemRef.element = fileSystem
            val fileSystemOpen = fileSystemRef.element?.open()
            if (fileSystemOpen == null) {
                ErrorLogger2.e("Failed to open FileSystem for file system file block device")
                return null
            }
            if (fileSystemOpen.status == status) {
                ErrorLogger2.e("Failed to open file system on file block device")
                return null
            }
        } else {
            // Unlike the main branch, a missing USB device in mode 0 returns null without logging.
            usbDeviceRef.element = UsbPermissionHelper.getStateController()
            val usbDevice = usbDeviceRef.element
            if (usbDevice == null) {
                if (mode != 0) ErrorLogger2.e("USB Block Device is not available")
                return null
            }
            // Partition entries come from `DiskBootSetup` here, not from the stats loader used for
            // the main device.
            val entries2 = DiskBootSetup.loadEntries(usbDevice)
            if (entries2 == null || entries2.isEmpty()) {
                ErrorLogger2.e("Failed to read partition table entries from USB device")
                return null
            }
            if (mode != 0 && usbDeviceRef.element == null) {
                ErrorLogger2.e("USB Block Device is not available")
                return null
            }
            // This region is passed only to the provider. It is never stored in `blockDeviceRef`.
            val usbBlockRegion = BlockRegion(
                usbDeviceRef.element as BlockDevice2,
                entries2[0].firstBlock,
                entries2[0].blockCount
            )

            (fileSystemRef.element as ActiveTaskRegistry?)?.let { try { it.close() } catch (e: Exception) {} }
            val fileSystem2 = FileSystemProviders.current.awaitResult(
                usbBlockRegion
            )
            if (fileSystem2 == null) {
                ErrorLogger2.e("Failed to create FileSystem for USB device")
                return null
            }
            fileSystemRef.element = fileSystem2

            val fileSystemOpen2 = fileSystemRef.element?.open()
            if (fileSystemOpen2 == null) {
                ErrorLogger2.e("Failed to open FileSystem for USB device")
                return null
            }
            if (fileSystemOpen2.status == status) {
                ErrorLogger2.e("Failed to open file system on USB device")
                return null
            }
        }

        // Callers tell success from failure only by null versus non-null.
        return Unit
    }
}
