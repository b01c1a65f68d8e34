/*
 * Gathers facts about one storage device and tests it, using mutable public fields that callers
 * set and read. updateDeviceInfo derives productName, storageType and size from deviceInfo and
 * device. collect runs CacheFlushTask on IoDispatcher.dispatcher. collectStats fills stats from
 * StorageStats.fetch. checkSpeed runs SpeedCheckTask under a computed timeout. verifyRead writes a
 * random pattern to the device, reads it back, and then restores the original bytes. Set device
 * before calling collectStats or checkSpeed.
 */
package unnamed

import java.util.ArrayList
import kotlin.random.Random

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class StorageInfoCollector {
    @JvmField
    var productName: String? = null

    @JvmField
    var size: Long = 0

    @JvmField
    var storageType: StorageType? = null

    @JvmField
    var device: BlockDevice? = null

    @JvmField
    var deviceInfo: UsbBlockDeviceInitializer? = null

    @JvmField
    var stats: PartitionList? = null

    /**
     * Update device info from the current block device or USB device info.
     */
    fun updateDeviceInfo() {
        // USB info takes precedence: when deviceInfo is set, the name comes from its usbDevice
        // whatever type device has.
        val storageInfoUpdate = deviceInfo
        productName = if (storageInfoUpdate != null) {
            storageInfoUpdate.usbDevice.productName
        } else {
            val current = device
            // A null device leaves productName null, while an unrecognized device type gets the
            // literal "Unknown Device".
            when (current) {
                null -> null
                is SdCardBlockDevice -> current.config?.productName
                is FileBlockDevice -> current.sourceFile?.name
                is UriRandomAccessSource -> current.channel.fileName
                else -> "Unknown Device"
            }
        }

        // storageType looks only at device, so a deviceInfo with no device still yields UNKNOWN.
        storageType = when (device) {
            is SdCardBlockDevice -> StorageType.SDCARD
            is FileBlockDevice,
            is UriRandomAccessSource -> StorageType.FILE
            is UsbBlockDevice -> StorageType.USB
            else -> StorageType.UNKNOWN
        }

        // A missing device reports size 0.
        size = device?.getSize() ?: 0L
    }

    /**
     * Runs the collection task on a background dispatcher.
     */
    suspend fun collect() {
        // CacheFlushTask receives this collector, and collect suspends until it completes on the
        // IO dispatcher.
        withContext(IoDispatcher.dispatcher, CacheFlushTask(this@StorageInfoCollector, null, 0))
    }

    suspend fun collectStats() {
        try {
            // Returning here leaves any earlier stats value untouched.
            if (device == null) {
                return
            }

            // Cleared first so that a failing fetch leaves stats null rather than stale; the catch
            // block also resets it.
            stats = null
            val list = ArrayList<PartitionSpan>()

            stats = StorageStats.fetch(device!!)
            val current = stats
            // When fetch returns entries, the method ends here without opening the file system.
            if (current != null && current.entries.isNotEmpty()) {
                list.addAll(current.entries.filter {
                    it.offset() >= 0L && it.length() > 0L
                })
                return
            }

            // If no file system opens, stats stays as fetched: null or with no entries.
            val fileSystem = device!!.openFileSystem() ?: return
            fileSystem.refresh()

            // Without a partition table the whole device is described as a single partition
            listOf(PartitionSpan(0L, device!!.blockCount))
        } catch (e: Exception) {
            stats = null
        }
    }

    suspend fun checkSpeed(bufferSize: Int, influence: Int): Boolean {
        val device = this.device
        val isSdCard = device is SdCardBlockDevice

        val baseTime = if (isSdCard) 20_000L else 6_000L
        // Counts whole 128 KiB chunks, so a buffer under 128 KiB gives 0, which the next step
        // raises to 1.
        val chunkCount = bufferSize / (128 * 1024)
        // For example, an SD card with a 512 KiB buffer (4 chunks) and influence 2 gives 20000 × 2
        // × 4 = 160000 ms.
        val estimatedTime = baseTime * (if (influence < 1) 1 else influence) * (if (chunkCount < 1) 1 else chunkCount)

        // At least 180 seconds for SD cards, 60 seconds for others
        val timeoutMs = if (isSdCard) 180_000L else 60_000L
        // The estimate is used only if it exceeds the floor: 160000 ms on an SD card becomes
        // 180000 ms, while a non-SD device with 1 MiB and influence 3 gives 144000 ms, which stays
        // above 60000 ms.
        val finalTimeoutMs = if (estimatedTime < timeoutMs) timeoutMs else estimatedTime

        return try {
            // A timeout returns null, which maps to false, and a thrown exception also yields
            // false.
            withTimeoutOrNull(
                finalTimeoutMs.toDuration(DurationUnit.MILLISECONDS),
                SpeedCheckTask(this@StorageInfoCollector, influence, bufferSize)
            ) ?: false
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        /**
         * Verifies the ability to read/write at a specific location.
         * The original bytes are written back afterwards.
         */
        @JvmStatic
        suspend fun verifyRead(
            collector: StorageInfoCollector,
            rewriteOnly: Boolean,
            device: BlockDevice,
            offset: Long,
            length: Int
        ): Boolean {
            // The original bytes are read before anything is written, so a short read returns
            // false without touching the device.
            val original = ByteArray(length)
            val readBack = ByteArray(length)
            val pattern = ByteArray(length)
            for (index in 0 until length) {
                pattern[index] = Random.Default.nextInt(255).toByte()
            }
            if (device.read(offset, original, length) != length) {
                return false
            }
            if (rewriteOnly) {
                // Only writes the original bytes back to the same location
                return try {
                    device.write(length, offset, original) == length
                } catch (e: Exception) {
                    false
                }
            }
            // The result is true only if both the write and the read-back move exactly length
            // bytes and the bytes match the pattern.
            val result = try {
                if (device.write(length, offset, pattern) != length) {
                    false
                } else if (device.read(offset, readBack, length) != length) {
                    false
                } else readBack.contentEquals(pattern)
            } catch (e: Exception) {
                false
            } catch (e: Throwable) {
                try {
                    device.write(length, offset, original)
                } catch (e2: Exception) {
                }
                throw e
            }
            // Restoring is best-effort: a failed write-back is ignored and does not change the
            // returned result.
            try {
                device.write(length, offset, original)
            } catch (e: Exception) {
            }
            return result
        }
    }
}
