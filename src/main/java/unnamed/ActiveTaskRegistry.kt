package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The file system of an opened volume of the app: FileSystemAccess (ext, NTFS) or
 * LocalFileRepository (FAT). Paths are taken from the volume's root; results are OperationResults.
 */
abstract class ActiveTaskRegistry {
    /** Mounts the volume and registers it in tasks. */
    abstract suspend fun open(): OperationResult

    /** Unmounts the volume and drops it from tasks. */
    abstract suspend fun unmount(): OperationResult

    /** Mounts the volume again; FAILED when it can't be read. */
    suspend fun refresh(): OperationResult = open()

    /** Unmounts the volume. */
    abstract suspend fun close()

    abstract fun type(): FileSystemType?

    /** The volume's size in bytes. */
    abstract suspend fun probeLength(): Long

    abstract suspend fun availableSpace(): Any?

    abstract suspend fun isDirectory(path: String): Boolean

    abstract suspend fun isFile(path: String): Boolean

    /** The file's or folder's entry, read without keeping the file open. */
    abstract suspend fun fileInfo(path: String): OperationResult

    /** The value is the list of the folder's entries. */
    abstract suspend fun listFiles(path: String): OperationResult

    abstract suspend fun createDirectory(path: String): OperationResult

    abstract suspend fun createFile(path: String, size: Long): OperationResult

    /** The value is the open FileHandle. */
    abstract suspend fun openFile(path: String): OperationResult

    abstract suspend fun delete(path: String): OperationResult

    abstract suspend fun rename(path: String, destination: String): OperationResult

    abstract suspend fun setVolumeName(name: String): OperationResult

    /** The folder's entries, or null entries when it can't be listed. */
    suspend fun listDirectory(path: String) =
        DirectoryListing((listFiles(path).value as List<*>?)?.map { DirectoryListing.Entry((it as FileHandle).fileName ?: "") })

    // The members that the WIM library's "fs:" paths use (WimLibIO).

    /** Whether the path names a file or folder. */
    open suspend fun lstat(path: String): Boolean = isFile(path) || isDirectory(path)
    suspend fun exists(path: String): Boolean = lstat(path)

    /** Whether the path's entry can be read. */
    open suspend fun info(path: String): Boolean = fileInfo(path).status == OperationStatus.SUCCESS

    /** Creates an empty file; false when it can't. */
    open suspend fun create(path: String): Boolean = createFile(path, 0L).status == OperationStatus.SUCCESS

    /** Opens the file, or gives the folder's entry, or null. */
    open suspend fun open(path: String): FileHandle? =
        (if (isDirectory(path)) fileInfo(path) else openFile(path)).value as FileHandle?

    // The members of the Windows 7 EFI step (prepareWinEfiBoot).

    /** Whether the volume already has the x64 EFI boot file. */
    suspend fun hasEfiBootFile(): Boolean = isFile("/efi/boot/bootx64.efi")

    /** Creates the file with this length, and the folders on its path that are missing. */
    suspend fun copyEfi(path: String, size: Long): OperationResult {
        var folder = ""
        for (name in path.trim('/').split('/').dropLast(1)) {
            folder += "/$name"
            if (!isDirectory(folder)) createDirectory(folder)
        }
        return createFile(path, size)
    }

    suspend fun lookupFile(path: String): OperationResult = openFile(path)

    companion object {
        /** The volumes that are open now. */
        @JvmField
        val tasks = CopyOnWriteArrayList<ActiveTaskRegistry>()
    }
}

class DirectoryListing(val entries: List<Entry>?) {
    class Entry(val fileName: String)
}
