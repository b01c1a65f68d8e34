/*
 * Partitions a block device and formats its single partition as ext2, ext3 or ext4, reporting the
 * outcome as an OperationResult. ExtFormatJob only stores the arguments and forwards them to
 * runExtFormat. That function sizes the partition, writes a GPT, an MBR or no table, then has Ext
 * init, format and unmount the region. Any exception becomes a FAILED result carrying its message.
 */
package unnamed

import com.torbera.filesystems.fs.ext.Ext
import java.util.UUID
import kotlin.coroutines.Continuation

/**
 * The ext format as FormatVerifyTask starts it: the captured arguments, the continuation slot of a
 * suspend lambda (unused), then which.
 */
class ExtFormatJob(
    private val useGpt: Boolean, private val alignOnSectors: Boolean?, private val usbDevice: BlockDevice2,
    private val volumeLabel: String, private val optionFlags: Int, completion: Continuation<*>?, private val which: Int
) {
    suspend fun run() = runExtFormat(which, useGpt, alignOnSectors, usbDevice, volumeLabel, optionFlags)
}

suspend fun runExtFormat(
    which: Int, useGpt: Boolean, alignOnSectors: Boolean?,
    usbDevice: BlockDevice2, volumeLabel: String, optionFlags: Int
): OperationResult {
    return try {
        // partition geometry
        val reserved = if (useGpt) 2048L else 0L
        var tailSectors = 0L
        if (useGpt) {
            // With blockSize 512, 16 KiB rounds up to 32 sectors, so the tail reserve is 8 + 32 =
            // 40; a blockCount 3 past a multiple of 8 adds 3 more, giving 43.
            if (alignOnSectors == true) tailSectors = 8L + (16 * 1024 + usbDevice.blockSize - 1) / usbDevice.blockSize
            if (usbDevice.blockCount % 8 != 0L) tailSectors += usbDevice.blockCount % 8
        }
        var partitionLength = 0L
        if (useGpt) partitionLength = usbDevice.blockCount - (reserved + tailSectors)
        else partitionLength = usbDevice.blockCount
        var end = reserved + partitionLength
        // Shrinks the partition in 128-sector steps until its end plus the tail reserve fits on
        // the device; a length of zero or less is rejected just below.
        while (end + tailSectors > usbDevice.blockCount) {
            partitionLength -= 128
            end = reserved + partitionLength
        }
        if (partitionLength <= 0) {
            return OperationResult(ResultStatus.FAILED, message = "partition sectors = $partitionLength")
        }
        val partition: BlockRegion
        // Without GPT the region starts at sector 0 and spans the whole device, and no table is
        // written.
        if (!useGpt) {
            partition = BlockRegion(usbDevice, reserved, partitionLength)
        } else if (alignOnSectors == true) {
            val entry = GptEntry(GptPartitionType.LINUX_FILESYSTEM_DATA,
                UUID.randomUUID(), reserved, reserved + partitionLength - 1,
                0L, volumeLabel)
            GptTable(listOf(entry)).write(usbDevice)
            partition = BlockRegion(usbDevice, entry.start, entry.sectorCount())
        } else {
            val ent = DiskPartitionSpec(
                0x80.toByte(),
                SectorUtils.toChs(reserved),
                DiskLabelType.LINUXNATIVE,
                SectorUtils.toChs(reserved + partitionLength - 1),
                reserved, partitionLength
            )
            // Validation of the entry is skipped only when which is 2.
            if (which != 2) ent.validate()
            CodecHolder(listOf(ent), 1).write(usbDevice, PartitionStyle.PARTITION_STYLE_MBR, null)
            partition = BlockRegion(usbDevice, ent.start, ent.sectors)
        }

        val type = when (which) {
            0 -> FileSystemType.EXT2
            1 -> FileSystemType.EXT3
            else -> FileSystemType.EXT4
        }
        var result = false
        if (which == 1) Ext.unmount()
        if (which == 2) Ext.unmount()
        if (Ext.initDevice(partition)) {
            // An empty label is replaced by a default name, and unmount runs after format whether
            // or not the format succeeded.
            val name = volumeLabel.ifEmpty { "USB Drive" }
            result = Ext.format(type, optionFlags, name)
            Ext.unmount()
        } else {
            return OperationResult(ResultStatus.FAILED)
        }
        if (result) OperationResult(ResultStatus.SUCCESS)
        else OperationResult(ResultStatus.FAILED, message = "failed to format")
    } catch (exc: Exception) {
        OperationResult(ResultStatus.FAILED, message = exc.message)
    }
}
