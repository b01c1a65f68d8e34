/*
 * Routes file-system operations to one of two native back ends, Ext or Ntfs, chosen by the
 * constructor used: the BlockDevice constructor sets kind 0 (Ext), the no-argument one sets kind 1
 * (Ntfs). Each public suspend method switches on kind and runs the matching private helper on
 * Dispatchers.IO. Some helpers call the native API directly, while others hand a coroutine object
 * to run. Mounting through open sets initialized, clears closed and adds the instance to tasks;
 * close and unmount both undo those three steps. On the Ext path, source must be set before open,
 * because extReadStatus unwraps it with !!.
 */
package unnamed

import com.torbera.filesystems.fs.ext.Ext
import com.torbera.filesystems.fs.ntfs.Ntfs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSystemAccess : ActiveTaskRegistry {
    // 0 selects the EXT implementation, 1 the NTFS one
    val kind: Int
    /**
     * Only the Ext constructor assigns this; an Ntfs instance keeps null, and no Ntfs helper reads
     * it.
     */
    var source: BlockDevice? = null
    /**
     * Volatile so a flag written on an IO thread is seen by other threads; ntfsRename refuses to
     * run while this is false.
     */
    @JvmField @Volatile var initialized = false
    @Volatile var closed = false

    constructor(source: BlockDevice) : super() {
        kind = 0
        this.source = source
    }

    constructor() : super() {
        kind = 1
    }

    /**
     * The second argument of Ext.exists and Ntfs.isExisting selects the check: false tests for a
     * file, true for a directory.
     */
    override suspend fun isFile(path: String): Boolean = when (kind) {
        0 -> withContext(Dispatchers.IO) { extIsFile(path) }
        else -> withContext(Dispatchers.IO) { ntfsIsFile(path) }
    }

    override suspend fun isDirectory(path: String): Boolean = when (kind) {
        0 -> withContext(Dispatchers.IO) { extIsDirectory(path) }
        else -> withContext(Dispatchers.IO) { ntfsIsDirectory(path) }
    }

    /**
     * Unmounts exactly as unmount() does, but discards the OperationResult.
     */
    override suspend fun close() {
        when (kind) {
            0 -> withContext(Dispatchers.IO) { extInitialize() }
            else -> withContext(Dispatchers.IO) { ntfsInitialize() }
        }
    }

    /**
     * Mounts the volume; on failure it returns FAILED "failed to mount" and leaves initialized,
     * closed and tasks untouched.
     */
    override suspend fun open(): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extReadStatus() }
        else -> withContext(Dispatchers.IO) { ntfsReadStatus() }
    }

    override suspend fun createDirectory(path: String): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extCreateDirectory(path) }
        else -> withContext(Dispatchers.IO) { ntfsCreateDirectory(path) }
    }

    override suspend fun createFile(path: String, size: Long): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extCreateFile(path, size) }
        else -> withContext(Dispatchers.IO) { ntfsCreateFile(path, size) }
    }

    override suspend fun openFile(path: String): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extReadFile(path) }
        else -> withContext(Dispatchers.IO) { ntfsReadFile(path) }
    }

    /**
     * The native unmount's return value is ignored, so this always reports SUCCESS and resets the
     * state.
     */
    override suspend fun unmount(): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extCheckAvailability() }
        else -> withContext(Dispatchers.IO) { ntfsCheckAvailability() }
    }

    /**
     * Both existence checks run first, each on its own IO hop; a path that is neither returns
     * FAILED "File Not Found" without touching the back end. If both checks were true, the path
     * would be deleted as a file.
     */
    override suspend fun delete(requestedPath: String): OperationResult {
        val fileExists = isFile(requestedPath)
        val dirExists = isDirectory(requestedPath)

        if (!fileExists && !dirExists) {
            return OperationResult(OperationStatus.FAILED, message = "File Not Found")
        }

        return when (kind) {
            0 -> withContext(Dispatchers.IO) { extDelete(requestedPath, fileExists) }
            else -> withContext(Dispatchers.IO) { ntfsDelete(requestedPath, fileExists) }
        }
    }

    /**
     * Not suspending; any kind other than 0 reports NTFS.
     */
    override fun type(): FileSystemType = when (kind) {
        0 -> FileSystemType.EXT
        else -> FileSystemType.NTFS
    }

    /**
     * Returns the volume size reported by the native layer.
     */
    override suspend fun probeLength(): Long = when (kind) {
        0 -> withContext(Dispatchers.IO) { extCheckIntegrity() }
        else -> withContext(Dispatchers.IO) { ntfsCheckIntegrity() }
    }

    override suspend fun listFiles(path: String): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extListFiles(path) }
        else -> withContext(Dispatchers.IO) { ntfsListFiles(path) }
    }

    override suspend fun fileInfo(path: String): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extReadMetadata(path) }
        else -> withContext(Dispatchers.IO) { ntfsReadMetadata(path) }
    }

    override suspend fun availableSpace(): Any? = when (kind) {
        0 -> withContext(Dispatchers.IO) { extReadSpaceInfo() }
        else -> withContext(Dispatchers.IO) { ntfsReadSpaceInfo() }
    }

    override suspend fun rename(path: String, destination: String): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extRename(path, destination) }
        else -> withContext(Dispatchers.IO) { ntfsRename(path, destination) }
    }

    override suspend fun setVolumeName(path: String): OperationResult = when (kind) {
        0 -> withContext(Dispatchers.IO) { extEnsureFile(path) }
        else -> withContext(Dispatchers.IO) { ntfsEnsureFile(path) }
    }

    /**
     * Centralizes the mount bookkeeping so that both back ends update the flags and tasks in the
     * same order.
     */
    private fun mounted(result: Boolean): OperationResult {
        if (!result) return OperationResult(OperationStatus.FAILED, message = "failed to mount")
        initialized = true
        closed = false
        tasks.add(this)
        return OperationResult(OperationStatus.SUCCESS)
    }

    /**
     * Always succeeds; marks the instance closed and drops it from tasks.
     */
    private fun unmounted(): OperationResult {
        initialized = false
        closed = true
        tasks.remove(this)
        return OperationResult(OperationStatus.SUCCESS)
    }

    /**
     * The task is cast to a Continuation and passed with IoDispatcher.instance to
     * CoroutineLauncher.withContext; if the returned value is not an OperationResult, the final
     * cast throws ClassCastException.
     */
    private suspend fun run(task: Any): OperationResult = CoroutineLauncher.withContext(IoDispatcher.instance, task as kotlin.coroutines.Continuation<*>) as OperationResult

    private fun extIsFile(path: String) = Ext.exists(path, false)
    private fun ntfsIsFile(path: String) = Ntfs.isExisting(path, false)
    private fun extIsDirectory(path: String) = Ext.exists(path, true)
    private fun ntfsIsDirectory(path: String) = Ntfs.isExisting(path, true)
    private suspend fun extInitialize() = extCheckAvailability()
    private suspend fun ntfsInitialize() = ntfsCheckAvailability()
    /**
     * && short-circuits, so Ext.mount() is tried only after initDevice succeeds.
     */
    private fun extReadStatus() = mounted(Ext.initDevice(source!!) && Ext.mount())
    private fun ntfsReadStatus() = mounted(Ntfs.mountLocked())
    private fun extCheckAvailability() = Ext.unmount().let { unmounted() }
    private fun ntfsCheckAvailability() = Ntfs.unmountLocked().let { unmounted() }
    private fun extCreateDirectory(path: String) = result(Ext.createDir(path), "failed to create directory")
    /**
     * Ntfs.ensureMounted must succeed first; the path is normalized before the native call.
     */
    private fun ntfsCreateDirectory(path: String) =
        result(Ntfs.ensureMounted() && Ntfs.ntfsNativeCreateDir(Ntfs.normalizePath(path)), "failed to create directory")
    private suspend fun extCreateFile(path: String, size: Long) = createFileInExt(this, path, size)
    private suspend fun ntfsCreateFile(path: String, size: Long) = createFileInNtfs(this, path, size)
    /**
     * A null from Ext.openFile becomes FAILED; otherwise the opened file travels inside the
     * SUCCESS result.
     */
    private fun extReadFile(path: String) =
        Ext.openFile(path)?.let { OperationResult(OperationStatus.SUCCESS, it) } ?: OperationResult(OperationStatus.FAILED, message = "failed to open file")
    /**
     * NtfsOperationCoroutine is reused with a different trailing code at each call site: 0 for
     * delete, 1 for list, 2 for read, 3 for ensure.
     */
    private suspend fun ntfsReadFile(path: String) = run(NtfsOperationCoroutine(this, path, null, 2))
    private suspend fun extDelete(path: String, isFile: Boolean) =
        if (isFile) run(ExtVolumeOperation(this, path, null, 0)) else result(Ext.extNativeDeleteDir(Ext.normalizePath(path)), "failed to delete directory")
    private suspend fun ntfsDelete(path: String, isFile: Boolean) =
        if (isFile) run(NtfsOperationCoroutine(this, path, null, 0)) else result(Ntfs.ntfsNativeDeleteDir(Ntfs.normalizePath(path)), "failed to delete directory")
    private fun extCheckIntegrity() = Ext.extNativeVolumeSize()
    private fun ntfsCheckIntegrity() = Ntfs.volumeSize()
    private suspend fun extListFiles(path: String) = run(ExtVolumeOperation(this, path, null, 1))
    private suspend fun ntfsListFiles(path: String) = run(NtfsOperationCoroutine(this, path, null, 1))
    /**
     * The directory flag is computed synchronously, before the coroutine object is built.
     */
    private suspend fun extReadMetadata(path: String) = run(OpenFileCoroutine(path, extIsDirectory(path), null, 0))
    private suspend fun ntfsReadMetadata(path: String) = run(OpenFileCoroutine(path, ntfsIsDirectory(path), null, 3))
    private fun extReadSpaceInfo() = Ext.extNativeAvailableSpace()
    private fun ntfsReadSpaceInfo() = Ntfs.ntfsNativeAvailableSpace()
    private fun extRename(path: String, destination: String) = result(Ext.rename(path, destination), "failed to rename")
    // FileOperationCoroutine 3 does the same once it builds (its other states need the consent and ISO screens).
    private fun ntfsRename(path: String, destination: String) = result(
        initialized && Ntfs.ensureMounted() && Ntfs.waitForHelperIdle() &&
            Ntfs.ntfsNativeRename(Ntfs.normalizePath(path), Ntfs.normalizePath(destination)), "failed to rename"
    )
    /**
     * setVolumeName lands here, passing its argument to ExtVolumeOperation with code 2.
     */
    private suspend fun extEnsureFile(name: String) = run(ExtVolumeOperation(this, name, null, 2))
    private suspend fun ntfsEnsureFile(name: String) = run(NtfsOperationCoroutine(this, name, null, 3))

    /** An existing file is removed, so that creating it gives a new one. */
    private fun extPrepareFile(path: String) {
        // Deletes only when a regular file exists at the path, so a missing path or a directory is
        // left alone.
        if (Ext.exists(path, false)) Ext.extNativeDeleteFile(Ext.normalizePath(path))
    }

    /**
     * Maps a native boolean to SUCCESS, or to FAILED carrying the given message.
     */
    private fun result(success: Boolean, failure: String) =
        if (success) OperationResult(OperationStatus.SUCCESS) else OperationResult(OperationStatus.FAILED, message = failure)

    companion object {
        // Both constants equal 0, the kind value set by the BlockDevice constructor.
        @JvmField
        val MODE_DEFAULT = 0
        const val MODE_EXT = 0

        // Runs the Ext file removal on Dispatchers.IO whatever kind the given instance has.
        @JvmStatic
        suspend fun prepareFile(operation: FileSystemAccess, filePath: String) {
            withContext(Dispatchers.IO) { operation.extPrepareFile(filePath) }
        }
    }
}
