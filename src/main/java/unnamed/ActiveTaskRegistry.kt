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
}
