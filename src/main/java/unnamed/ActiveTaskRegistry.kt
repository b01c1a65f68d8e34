package unnamed

/**
 * The file system of an opened volume of the app. The members here are the ones that the WIM
 * library's "fs:" paths use (WimLibIO): each takes a path from the volume's root.
 */
abstract class ActiveTaskRegistry {
    /** Whether the path names a file or folder. */
    abstract suspend fun lstat(path: String): Boolean

    /** Whether the path's entry can be read. */
    abstract suspend fun info(path: String): Boolean

    /** Creates an empty file; false when it can't. */
    abstract suspend fun create(path: String): Boolean

    /** Opens the file or folder, or gives null. */
    abstract suspend fun open(path: String): FileHandle?

    /** Mounts the volume again; FAILED when it can't be read. */
    abstract suspend fun refresh(): OperationResult

    /** The volume's size in bytes. */
    abstract fun probeLength(): Long

    abstract fun type(): FileSystemType

    /** The folder's entries, or null entries when it can't be listed. */
    abstract suspend fun listDirectory(path: String): DirectoryListing

    abstract suspend fun createFile(path: String, size: Long): OperationResult

    abstract suspend fun delete(path: String): OperationResult

    /** Unmounts the volume. */
    abstract fun close()

    suspend fun openFile(path: String): OpenFileResult =
        open(path).let { OpenFileResult(if (it != null) ResultStatus.SUCCESS else ResultStatus.FAILED, it) }
}

class DirectoryListing(val entries: List<Entry>?) {
    class Entry(val fileName: String)
}

/** An opened file, or FAILED. */
class OpenFileResult(val status: OperationStatus, val value: FileHandle?) {
    fun report() = Logger.error("$status: no file")
}
