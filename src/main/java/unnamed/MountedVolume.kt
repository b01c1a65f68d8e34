package unnamed

import com.torbera.filesystems.fs.ntfs.Ntfs
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The volume that the device's first sectors describe, or null when none is known. */
suspend fun BlockDevice2.openFileSystem(): ActiveTaskRegistry? {
    val head = ByteArray(2048)
    if (read(head.size, 0L, head) != head.size) return null
    fun text(at: Int, length: Int) = String(head, at, length, Charsets.US_ASCII)
    val type = when {
        text(3, 8) == "NTFS    " -> FileSystemType.NTFS
        text(3, 8) == "EXFAT   " -> FileSystemType.EXFAT
        text(82, 8) == "FAT32   " -> FileSystemType.FAT32
        // FormatVerifyTask's check takes plain FAT for a FAT12/16 volume.
        text(54, 8) == "FAT12   " || text(54, 8) == "FAT16   " -> FileSystemType.FAT
        ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getShort(1024 + 56) == 0xEF53.toShort() -> FileSystemType.EXT
        else -> return null
    }
    return when (type) {
        FileSystemType.NTFS -> if (Ntfs.initDevice(this as BlockDevice)) FileSystemAccess() else null
        FileSystemType.EXT -> FileSystemAccess(this as BlockDevice)
        else -> LocalFileRepository(this, type)
    }
}

/** A partition as the table gives it: first sector and sector count. */
class PartitionSpan(private val start: Long, private val sectors: Long) {
    val firstBlock get() = start
    val blockCount get() = sectors

    fun offset() = start
    fun length() = sectors
}

class PartitionList(val entries: List<PartitionSpan>)

/**
 * Reads back the partition table that a drive holds: its GPT, else its MBR. A drive with no table
 * is its one volume, from its first sector to its end.
 */
object StorageStats {
    val provider get() = this

    suspend fun fetch(device: BlockDevice2): PartitionList? {
        AndroidGpt02().parse(device)?.let { gpt -> return PartitionList(gpt.entries.map { PartitionSpan(it.firstLba, it.sectorCount()) }) }
        val sector = ByteArray(512)
        if (device.read(sector.size, 0L, sector) != sector.size) return null
        val mbr = ByteCodec.parse(device, sector)?.partitions.orEmpty().map { PartitionSpan(it.startLba, it.sectorCount) }
        return PartitionList(mbr.ifEmpty { listOf(PartitionSpan(0L, device.blockCount())) })
    }
}
