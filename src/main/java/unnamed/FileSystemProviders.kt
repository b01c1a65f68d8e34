package unnamed

import com.torbera.filesystems.fs.ntfs.Ntfs
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.withTimeoutOrNull

/** Finds the file system on a partition and gives the object that opens it. */
object FileSystemProviders {
    val current: FileSystemProviders get() = this

    /** Null when no file system is recognised or the engine takes longer than four minutes. */
    suspend fun awaitResult(device: BlockDevice2): ActiveTaskRegistry? =
        withTimeoutOrNull(240000.milliseconds) { device.openFileSystem() }
}

/** NTFS and FAT are told by their boot sector, ext2/3/4 by the superblock's magic 0xEF53. */
fun BlockDevice2.openFileSystem(): ActiveTaskRegistry? {
    val head = ByteArray(1536)
    if (getSize() < head.size || read(head.size, 0L, head) != head.size) return null
    fun text(at: Int, length: Int) = String(head, at, length, Charsets.US_ASCII)
    return when {
        text(3, 8) == "NTFS    " -> if (Ntfs.initDevice(this as BlockDevice)) FileSystemAccess() else null
        text(82, 5) == "FAT32" -> LocalFileRepository(this, FileSystemType.FAT32)
        text(54, 3) == "FAT" -> LocalFileRepository(this, FileSystemType.FAT)
        head[1080] == 0x53.toByte() && head[1081] == 0xef.toByte() -> FileSystemAccess(this as BlockDevice)
        else -> null
    }
}
