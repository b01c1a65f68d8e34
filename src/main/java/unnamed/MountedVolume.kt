package unnamed

import com.torbera.filesystems.fs.ext.Ext
import com.torbera.filesystems.fs.fat.Fat
import com.torbera.filesystems.fs.ntfs.Ntfs
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A FAT, exFAT, ext or NTFS volume on the device, through its engine (Fat, Ext or Ntfs). */
class MountedVolume(private val device: BlockDevice2, private val fsType: FileSystemType) : ActiveTaskRegistry() {
    private val ntfs get() = fsType == FileSystemType.NTFS
    private val ext get() = fsType.ordinal in 6..9

    override suspend fun refresh(): OperationResult {
        val mounted = when {
            ntfs -> Ntfs.initDevice(device as BlockDevice) && Ntfs.mountLocked()
            ext -> Ext.initDevice(device) && Ext.mount()
            else -> Fat.initDevice(device) && Fat.mount()
        }
        return if (mounted) OperationResult(ResultStatus.SUCCESS) else OperationResult(ResultStatus.FAILED, message = "can not mount $fsType")
    }

    override fun probeLength(): Long = when {
        ntfs -> Ntfs.volumeSize()
        ext -> Ext.extNativeVolumeSize()
        else -> Fat.fatNativeVolumeSize()
    }

    override fun type() = fsType

    override suspend fun listDirectory(path: String): DirectoryListing {
        val files: List<FileHandle>? = when {
            ntfs -> Ntfs.listDir(path)
            ext -> Ext.listDir(path)
            else -> Fat.listDir(path)
        }
        return DirectoryListing(files?.map { DirectoryListing.Entry(it.fileName ?: "") })
    }

    override suspend fun createFile(path: String, size: Long): OperationResult = result(when {
        ntfs -> Ntfs.createFile(path, size)
        ext -> Ext.createFile(path, size)
        else -> Fat.createFile(path, size)
    })

    override suspend fun delete(path: String): OperationResult = result(when {
        ntfs -> Ntfs.ntfsNativeDeleteFile(path)
        ext -> Ext.extNativeDeleteFile(path)
        else -> Fat.fatNativeDelete(path)
    })

    override fun close() = when {
        ntfs -> Ntfs.close()
        ext -> Ext.unmount()
        else -> { Fat.unmount(); Fat.reset() }
    }

    override suspend fun lstat(path: String): Boolean = open(path) != null

    override suspend fun info(path: String): Boolean = open(path) != null

    override suspend fun create(path: String): Boolean = createFile(path, 0).status == ResultStatus.SUCCESS

    override suspend fun open(path: String): FileHandle? = when {
        ntfs -> Ntfs.openFile(path)
        ext -> Ext.openFile(path)
        else -> Fat.openFile(path)
    }

    private fun result(done: Boolean) =
        if (done) OperationResult(ResultStatus.SUCCESS) else OperationResult(ResultStatus.FAILED)
}

/** The volume that the device's first sectors describe, or null when none is known. */
suspend fun BlockDevice2.openFileSystem(): ActiveTaskRegistry? {
    val head = ByteArray(2048)
    if (read(head.size, 0L, head) != head.size) return null
    fun text(at: Int, length: Int) = String(head, at, length, Charsets.US_ASCII)
    val type = when {
        text(3, 8) == "NTFS    " -> FileSystemType.NTFS
        text(3, 8) == "EXFAT   " -> FileSystemType.EXFAT
        text(82, 8) == "FAT32   " -> FileSystemType.FAT32
        text(54, 8) == "FAT12   " -> FileSystemType.FAT12
        text(54, 8) == "FAT16   " -> FileSystemType.FAT16
        ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getShort(1024 + 56) == 0xEF53.toShort() -> FileSystemType.EXT
        else -> return null
    }
    return MountedVolume(this, type)
}

/** A partition as the table gives it: first sector and sector count. */
class PartitionSpan(private val start: Long, private val sectors: Long) {
    fun offset() = start
    fun length() = sectors
}

class PartitionList(val entries: List<PartitionSpan>)

/** Reads back the partition table that a drive holds: its GPT, else its MBR. */
object StorageStats {
    val provider get() = this

    suspend fun fetch(device: BlockDevice2): PartitionList? {
        AndroidGpt02().parse(device)?.let { gpt -> return PartitionList(gpt.entries.map { PartitionSpan(it.firstLba, it.sectorCount()) }) }
        val sector = ByteArray(512)
        if (device.read(sector.size, 0L, sector) != sector.size) return null
        return ByteCodec.parse(device, sector)?.let { mbr -> PartitionList(mbr.partitions.map { PartitionSpan(it.startLba, it.sectorCount) }) }
    }
}
