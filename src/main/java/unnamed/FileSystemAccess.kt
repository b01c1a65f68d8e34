package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Dispatches every call on kind, fixed at construction. Each suspend operation runs its backend on
 * Dispatchers.IO, so callers may invoke it from any coroutine context.
 */
class FileSystemAccess : ActiveTaskRegistry {
    // 0 selects the EXT implementation, 1 the NTFS one
    val kind: Int
    var source: BlockDevice? = null
    /**
     * Volatile so a write from one thread is seen by coroutines resumed on other IO dispatcher
     * threads.
     */
    @Volatile var initialized = false
    @Volatile var closed = false

    /**
     * EXT access needs a block device; source stays null for the NTFS constructor.
     */
    constructor(source: BlockDevice) : super() {
        kind = 0
        this.source = source
    }

    constructor() : super() {
        kind = 1
    }

    override suspend fun isFile(path: String): Boolean = when (kind) {
        0 -> withContext(Dispatchers.IO) { extIsFile(path) }
        else -> withContext(Dispatchers.IO) { ntfsIsFile(path) }
    }

    override suspend fun isDirectory(path: String): Boolean = when (kind) {
        0 -> withContext(Dispatchers.IO) { extIsDirectory(path) }
        else -> withContext(Dispatchers.IO) { ntfsIsDirectory(path) }
    }

    override suspend fun initialize() {
        when (kind) {
            0 -> withContext(Dispatchers.IO) { extInitialize() }
            else -> withContext(Dispatchers.IO) { ntfsInitialize() }
        }
    }

    override suspend fun readStatus(): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extReadStatus() }
        else -> withContext(Dispatchers.IO) { ntfsReadStatus() }
    }

    override suspend fun createDirectory(path: String): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extCreateDirectory(path) }
        else -> withContext(Dispatchers.IO) { ntfsCreateDirectory(path) }
    }

    override suspend fun createFile(path: String, size: Long): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extCreateFile(path, size) }
        else -> withContext(Dispatchers.IO) { ntfsCreateFile(path, size) }
    }

    override suspend fun readFile(path: String): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extReadFile(path) }
        else -> withContext(Dispatchers.IO) { ntfsReadFile(path) }
    }

    override suspend fun checkAvailability(): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extCheckAvailability() }
        else -> withContext(Dispatchers.IO) { ntfsCheckAvailability() }
    }

    /**
     * Both checks run first, so a path that is neither file nor directory never reaches a backend.
     * fileExists tells the backend whether to remove a file or a directory.
     */
    override suspend fun delete(requestedPath: String): Any {
        val fileExists = isFile(requestedPath)
        val dirExists = isDirectory(requestedPath)

        if (!fileExists && !dirExists) {
            return FormatResult(FormatOutcome.FAILED, message = "File Not Found")
        }

        return when (kind) {
            0 -> withContext(Dispatchers.IO) { extDelete(requestedPath, fileExists) }
            else -> withContext(Dispatchers.IO) { ntfsDelete(requestedPath, fileExists) }
        }
    }

    /**
     * Not suspending: only maps kind to a type and does no IO.
     */
    override fun fileSystemType(): FileSystemType = when (kind) {
        0 -> FileSystemType.EXT
        else -> FileSystemType.NTFS
    }

    override suspend fun checkIntegrity(): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extCheckIntegrity() }
        else -> withContext(Dispatchers.IO) { ntfsCheckIntegrity() }
    }

    override suspend fun listFiles(path: String): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extListFiles(path) }
        else -> withContext(Dispatchers.IO) { ntfsListFiles(path) }
    }

    override suspend fun readMetadata(path: String): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extReadMetadata(path) }
        else -> withContext(Dispatchers.IO) { ntfsReadMetadata(path) }
    }

    override suspend fun readSpaceInfo(): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extReadSpaceInfo() }
        else -> withContext(Dispatchers.IO) { ntfsReadSpaceInfo() }
    }

    override suspend fun rename(path: String, destination: String): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extRename(path, destination) }
        else -> withContext(Dispatchers.IO) { ntfsRename(path, destination) }
    }

    override suspend fun ensureFile(path: String): Any = when (kind) {
        0 -> withContext(Dispatchers.IO) { extEnsureFile(path) }
        else -> withContext(Dispatchers.IO) { ntfsEnsureFile(path) }
    }

    companion object {
        @JvmField
        val MODE_DEFAULT = 0
        const val MODE_EXT = 0

        @JvmStatic
        suspend fun prepareFile(operation: FileSystemAccess, filePath: String) {
            withContext(Dispatchers.IO) { operation.extPrepareFile(filePath) }
        }
    }
}
