/*
 * Partitions a block device and puts an NTFS data volume on it, optionally followed by a small
 * UEFI:NTFS partition. The single invoke call works out partition sizes from the flags and writes
 * a GPT (one or two entries), an MBR, or no table at all. It then formats the data partition
 * through the global Ntfs driver, re-mounts it and checks that its size is at least 80% of the
 * partition. If either check fails, it copies a bundled NTFS image in and expands that instead.
 * Driver switches are bracketed by FatVolume.resetDriver and Ntfs.close, and every failure is
 * returned as an OperationResult.
 */
package unnamed

import android.app.Application
import com.torbera.filesystems.fs.ntfs.Ntfs
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

class UefiNtfsInstallTask(
    private val hasEfi: Boolean?,
    private val hasBios: Boolean,
    private val hasIso: Boolean?,
    private val appContext: Application,
    private val storage:BlockDevice2,
    private val volumeLabel:String,
    private val bootInfo: BootImageInfo,
    private val driveIndex: Int
) {
    /**
     * Never throws for ordinary failures: each exception and each failed check becomes a FAILED
     * OperationResult, and a message is attached where the code supplies one.
     */
    suspend operator fun invoke() : OperationResult{
        val uefiNtfsStream: ByteArray?
        val uefiNtfsPartitionSectors: Long
        try {
            // The nullable flags are compared with true, so null counts as false, and the UEFI
            // image is loaded only when all three conditions hold.
            uefiNtfsStream = if (hasEfi==true && hasBios && hasIso==true) {
                ZipUtils.openAsset(appContext, "uefi/uefi-ntfs").readBytes()
            } else null
            // Integer division drops any partial sector, e.g. a 1,048,576-byte image with 512-byte
            // sectors gives 2048 sectors.
            uefiNtfsPartitionSectors = if (uefiNtfsStream == null) 0L else uefiNtfsStream.size / storage
                .sectorSize.toLong()
        } catch (e:Exception){
            return OperationResult(OperationStatus.FAILED, message = e.message)
        }

        // When hasBios is set, the data partition starts at LBA 2048, leaving a fixed gap before
        // it.
        val biosPartitionSectors = if (hasBios) 2048L else 0L

        try {
            // sectors kept free at the end of the disk for the backup GPT and alignment
            var reservedSectors = if (hasBios && hasIso==true) {
                ((storage.sectorSize + 16383) / storage.sectorSize + 8).toLong()
            } else 0L
            // For 512-byte sectors the base reserve is (512+16383)/512 + 8 = 40. A disk of
            // 1,000,003 sectors adds 1,000,003 % 8 = 3, giving 43.
            if (hasBios && storage.sectorCount % 8L != 0L) {
                reservedSectors += storage.sectorCount % 8L
            }

            // Without hasBios the data volume is the whole device from sector 0.
            var ntfsPartitionSectors = if (hasBios) {
                if (hasEfi==true) {
                    storage.sectorCount - (biosPartitionSectors + reservedSectors + uefiNtfsPartitionSectors)
                } else {
                    storage.sectorCount - (biosPartitionSectors + reservedSectors)
                }
            } else storage.sectorCount

            // This check counts only the leading gap, the data partition and the reserve; whether
            // the UEFI partition fits is checked separately before the GPT is written.
            while (biosPartitionSectors + ntfsPartitionSectors + reservedSectors > storage.sectorCount) {
                ntfsPartitionSectors -= 128L
            }
            // Zero or a negative count means the device is too small for the gap plus the reserve.
            if (ntfsPartitionSectors <= 0L) {
                return OperationResult(OperationStatus.FAILED, message = "partition sectors = $ntfsPartitionSectors")
            }

            val uefiStart = biosPartitionSectors + ntfsPartitionSectors
            val volume: PartitionDevice
            // No partition table is written in this case; the volume is the raw device.
            if (!hasBios) {
                volume = PartitionDevice(storage, biosPartitionSectors, ntfsPartitionSectors)
            } else if (hasEfi==true) {
                if (uefiNtfsStream == null) {
                    return OperationResult(OperationStatus.FAILED, message = "Can Not Read UEFI File")
                }
                val uefiEnd = uefiStart + uefiNtfsPartitionSectors
                if (uefiEnd + reservedSectors > storage.sectorCount) {
                    return OperationResult(OperationStatus.FAILED, message = "NO Enough Space")
                }
                // GPT last LBAs are inclusive, hence uefiStart - 1, so the data partition ends
                // just before the UEFI one.
                val ntfsPartition = GptPartitionEntry(
                    GptPartitionType.MICROSOFT_BASIC_DATA_PARTITION,
                    UUID.randomUUID(),
                    biosPartitionSectors,
                    uefiStart - 1L,
                    0L,
                    volumeLabel
                )
                // attributes: read-only, no drive letter
                val uefiPartition = GptPartitionEntry(
                    GptPartitionType.MICROSOFT_BASIC_DATA_PARTITION,
                    UUID.randomUUID(),
                    uefiStart,
                    uefiEnd - 1L,
                    -8070450532247928832L,
                    volumeLabel
                )
                // The table is written before the image so that the image lands at the first LBA
                // the table declares.
                GptPartitionTable(listOf(ntfsPartition, uefiPartition)).write(storage, bootInfo)

                // write the UEFI:NTFS image and read it back, retrying a few times
                var attempts = 0
                var installed = false
                // Allows at most 5 attempts. A short write or a failed read-back verify each costs
                // one attempt plus a 1-second pause, and the 200 ms pause comes before each
                // verify.
                while (attempts < 5 && !installed) {
                    val written = storage.write(uefiPartition.firstLba * storage.sectorSize, uefiNtfsStream)
                    if (written != uefiNtfsStream.size) {
                        attempts++
                        delay(1000.toDuration(DurationUnit.MILLISECONDS))
                        continue
                    }
                    delay(200.toDuration(DurationUnit.MILLISECONDS))
                    if (!storage.verify(uefiPartition.firstLba * storage.sectorSize, uefiNtfsStream)) {
                        attempts++
                        delay(1000.toDuration(DurationUnit.MILLISECONDS))
                        continue
                    }
                    installed = true
                }
                if (!installed) {
                    return OperationResult(OperationStatus.FAILED, message = "Failed To Install UEFI Part")
                }

                // When open returns null, the relabel is skipped and installation carries on.
                val uefiVolume = FatVolume.open(
                    PartitionDevice(storage, uefiPartition.firstLba, uefiPartition.sectorCount)
                )
                if (uefiVolume != null) {
                    uefiVolume.mount()
                    uefiVolume.setLabel("UEFI_NTFS")
                    uefiVolume.close()
                }
                volume = PartitionDevice(storage, ntfsPartition.firstLba, ntfsPartition.sectorCount)
            } else if (hasIso==true) {
                // With an ISO but no EFI, a single-entry GPT covers the data partition.
                val ntfsPartition = GptPartitionEntry(
                    GptPartitionType.MICROSOFT_BASIC_DATA_PARTITION,
                    UUID.randomUUID(),
                    biosPartitionSectors,
                    uefiStart - 1L,
                    0L,
                    volumeLabel
                )
                GptPartitionTable(listOf(ntfsPartition)).write(storage, bootInfo)
                volume = PartitionDevice(storage, ntfsPartition.firstLba, ntfsPartition.sectorCount)
            } else {
                // active (bootable) MBR entry
                val ntfsPartition = MbrPartitionEntry(
                    0x80.toByte(),
                    lbaToChs(biosPartitionSectors),
                    MbrPartitionType.NTFS,
                    lbaToChs(uefiStart - 1L),
                    biosPartitionSectors,
                    ntfsPartitionSectors
                )
                // The MBR entry marks the partition bootable with flag 0x80 and gives its start
                // and length in both CHS and LBA form.
                MbrPartitionTable(listOf(ntfsPartition), 1)
                    .write(storage, PartitionStyle.PARTITION_STYLE_MBR, bootInfo)
                volume = PartitionDevice(storage, ntfsPartition.firstLba, ntfsPartition.sectorCount)
            }

            // The FAT driver is reset before Ntfs takes the device.
            FatVolume.resetDriver()
            if (!Ntfs.initDevice(volume)) {
                return OperationResult(OperationStatus.FAILED)
            }
            // An empty label falls back to "USB Drive", and the fallback path uses the same
            // default.
            val label = if (volumeLabel.length == 0) "USB Drive" else volumeLabel
            // Comparing with true makes a null result count as a failed format.
            var formatted = Ntfs.formatVolume(driveIndex, label) == true
            // Closing and reinitialising before mountLocked means volumeSize reads the volume that
            // was just written.
            Ntfs.close()
            FatVolume.resetDriver()
            Ntfs.initDevice(volume)
            Ntfs.mountLocked()
            val volumeSize = Ntfs.volumeSize()
            // This is a float threshold, e.g. 1,000,000 sectors × 512 bytes × 0.8 = 409,600,000
            // bytes.
            val minVolumeSize = storage.sectorSize * ntfsPartitionSectors * 0.8F
            Ntfs.close()

            // A failed format or an undersized volume both trigger the fallback.
            if (!formatted || volumeSize < minVolumeSize) {
                // fall back to the bundled NTFS image and grow it to the partition
                try {
                    // The bundled image is copied to the start of the partition with a 128 KiB
                    // buffer and is then grown by expandVolume.
                    ZipUtils.openAsset(appContext, "ntfs").use { input ->
                        PartitionOutputStream(volume).use { output ->
                            input.copyTo(output, 131072)
                        }
                    }
                    FatVolume.resetDriver()
                    Ntfs.initDevice(volume)
                    // formatted now reflects the result of the expansion rather than the first
                    // format.
                    formatted = Ntfs.expandVolume() == true
                    FatVolume.resetDriver()
                    Ntfs.initDevice(volume)
                    Ntfs.setVolumeName(if (volumeLabel.length == 0) "USB Drive" else volumeLabel)
                    // After expansion the size is checked against the same 80% threshold.
                    if (Ntfs.volumeSize() < minVolumeSize) {
                        Ntfs.close()
                        return OperationResult(OperationStatus.FAILED, message = "SYSTEM ERROR2")
                    }
                    FatVolume.resetDriver()
                } catch (e: Exception) {
                    Ntfs.close()
                    return OperationResult(OperationStatus.FAILED, message = e.message)
                }
            }

            FatVolume.resetDriver()
            // The boot contents are prepared only on a formatted volume, and Ntfs is closed
            // afterwards in both cases.
            if (formatted) {
                prepareBootVolume(volume)
            }
            Ntfs.close()
            // Success depends only on formatted; the size checks have already returned early on
            // failure.
            if (formatted) {
                return OperationResult(OperationStatus.SUCCESS)
            }
            return OperationResult(OperationStatus.FAILED, message = "failed to format")
        } catch (e:Exception){
            return OperationResult(OperationStatus.FAILED, message = e.message)
        }
    }
}
