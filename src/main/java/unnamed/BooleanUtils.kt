package unnamed

import com.torbera.filesystems.fs.fat.Fat
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

object BooleanUtils {
    /** Opens the formatted volumes for FormatVerifyTask's checks. */
    val storageProbe = StorageProbe(0)

    /** Runs the block in a coroutine scope of its own and returns its result. */
    suspend fun <T> runInScope(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)

    /**
     * Formats the drive with one of the FAT family (type, ordinals 0 to 4), the way the ext and
     * NTFS formatters do: without a table the volume covers the whole drive; with one, a single
     * partition from sector 2048 in a GPT (gpt true) or an active MBR entry. clusterSize 0 lets
     * the engine choose.
     */
    suspend fun benchmarkWrite(
        device: BlockDevice2, clusterSize: Int, label: String, partitioned: Boolean, gpt: Boolean?,
        type: FileSystemType, bootImageInfo: BootImageInfo?
    ): OperationResult {
        return try {
            val reserved = if (partitioned) 2048L else 0L
            var tailSectors = 0L
            if (partitioned) {
                // The backup GPT's entries and header, as the other formatters keep them
                if (gpt == true) tailSectors = 8L + (16 * 1024 + device.blockSize - 1) / device.blockSize
                tailSectors += device.blockCount % 8
            }
            var partitionLength = device.blockCount - (reserved + tailSectors)
            while (reserved + partitionLength + tailSectors > device.blockCount) partitionLength -= 128
            if (partitionLength <= 0) {
                return OperationResult(ResultStatus.FAILED, message = "partition sectors = $partitionLength")
            }
            val partition: BlockRegion
            if (!partitioned) {
                partition = BlockRegion(device, reserved, partitionLength)
            } else if (gpt == true) {
                val entry = GptEntry(GptPartitionType.MICROSOFT_BASIC_DATA_PARTITION,
                    UUID.randomUUID(), reserved, reserved + partitionLength - 1, 0L, label)
                GptTable(listOf(entry)).write(device, bootImageInfo)
                partition = BlockRegion(device, entry.start, entry.sectorCount())
            } else {
                val type = when (type) {
                    FileSystemType.FAT32 -> DiskLabelType.FAT32
                    FileSystemType.EXFAT -> DiskLabelType.NTFS
                    else -> DiskLabelType.FAT16
                }
                val entry = DiskPartitionSpec(0x80.toByte(), SectorUtils.toChs(reserved), type,
                    SectorUtils.toChs(reserved + partitionLength - 1), reserved, partitionLength)
                entry.validate()
                CodecHolder(listOf(entry), 1).write(device, PartitionStyle.PARTITION_STYLE_MBR, bootImageInfo)
                partition = BlockRegion(device, entry.start, entry.sectors)
            }
            if (!Fat.initDevice(partition)) return OperationResult(ResultStatus.FAILED)
            val formatted = Fat.format(type, clusterSize, label)
            Fat.reset()
            if (formatted) OperationResult(ResultStatus.SUCCESS)
            else OperationResult(ResultStatus.FAILED, message = "failed to format")
        } catch (exc: Exception) {
            OperationResult(ResultStatus.FAILED, message = exc.message)
        }
    }
}
