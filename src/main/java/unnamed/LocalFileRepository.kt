/*
 * Exposes a FAT volume on a block device as a suspend file repository, moving each filesystem call
 * onto IoDispatcher.instance before it reaches Fat. open must succeed first: it initialises the
 * device, mounts it, sets initialized, clears closed and registers this instance in the inherited
 * tasks, and unmount undoes all three. delete, listFiles, openFile and setVolumeName pass
 * selectors 0, 1, 2 and 3 to FatOperationTask, while fileInfo combines two existence checks with
 * OpenFileCoroutine.
 */
package unnamed

import com.torbera.filesystems.fs.fat.Fat

class LocalFileRepository(
    @JvmField val device: BlockDevice2,
    @JvmField val storage: FileSystemType?
) : ActiveTaskRegistry() {

    /**
     * Set to true by unmount and to false by open, and volatile so that reads on other threads see
     * the last write made on the IO dispatcher.
     */
    @Volatile
    @JvmField
    var closed = false

    /**
     * Set only by a successful open and cleared by unmount; rename and createDirectory return
     * FAILED without calling Fat while it is false.
     */
    @Volatile
    @JvmField
    var initialized = false

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * The cast means that a task result which is not an OperationResult throws ClassCastException
     * here instead of being returned.
     */
    override suspend fun openFile(path: String): OperationResult {
        val coroutinePriority = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FatOperationTask(
                this@LocalFileRepository,
                path,
                null,
                2
            )
        ) as OperationResult
    }

    /**
     * Calls unmount and discards its result, so a normal close leaves both flags reset and this
     * instance removed from tasks.
     */
    override suspend fun close() {
        unmount()
    }

    override suspend fun isDirectory(path: String): Boolean {
        val p = DispatcherHolder.defaultDispatcher
        // Passes true to Fat.exists, whereas isFile passes false; that argument is the only
        // difference between the two checks.
        return CoroutineLauncher.withContext(IoDispatcher.instance) { Fat.exists(path, true) }
    }

    override suspend fun delete(str: String): OperationResult {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FatOperationTask(this@LocalFileRepository, str, null, 0)
        ) as OperationResult
    }

    override suspend fun rename(src: String, dst: String): OperationResult {
        val p = DispatcherHolder.defaultDispatcher
        // FileOperationCoroutine 1 does the same once it builds (its other states need the consent and ISO screens).
        return CoroutineLauncher.withContext(IoDispatcher.instance) {
            // Because && short-circuits, an unopened or unmounted repository fails before the
            // native rename runs, and both paths are normalized before they are passed on.
            if (initialized && Fat.ensureMounted() && Fat.fatNativeRename(Fat.normalizePath(src), Fat.normalizePath(dst))) OperationResult(OperationStatus.SUCCESS)
            else OperationResult(OperationStatus.FAILED, message = "failed to rename")
        }
    }

    override suspend fun probeLength(): Long {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(IoDispatcher.instance) { Fat.fatNativeVolumeSize() }
    }

    override suspend fun availableSpace(): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(IoDispatcher.instance) { Fat.fatNativeAvailableSpace() }
    }

    override suspend fun listFiles(path: String): OperationResult {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FatOperationTask(this@LocalFileRepository, path, null, 1)
        ) as OperationResult
    }

    override fun type(): FileSystemType? {
        return storage
    }

    override suspend fun unmount(): OperationResult {
        val p = DispatcherHolder.defaultDispatcher
        // Fat.unmount runs before the flags change, so if it throws, initialized, closed and the
        // tasks registration all keep their previous state.
        return CoroutineLauncher.withContext(IoDispatcher.instance) {
            Fat.unmount()
            initialized = false
            closed = true
            tasks.remove(this@LocalFileRepository)
            OperationResult(OperationStatus.SUCCESS)
        }
    }

    override suspend fun open(): OperationResult {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(IoDispatcher.instance) {
            // mount is attempted only if initDevice succeeded; on either failure the flags and
            // tasks are left untouched and a FAILED result is returned.
            if (!Fat.initDevice(device) || !Fat.mount()) return@withContext OperationResult(OperationStatus.FAILED, message = "failed to mount")
            initialized = true
            closed = false
            tasks.add(this@LocalFileRepository)
            OperationResult(OperationStatus.SUCCESS)
        }
    }

    override suspend fun createDirectory(str: String): OperationResult {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(IoDispatcher.instance) {
            if (initialized && Fat.ensureMounted() && Fat.fatNativeCreateDir(Fat.normalizePath(str))) OperationResult(OperationStatus.SUCCESS)
            else OperationResult(OperationStatus.FAILED, message = "failed to create directory")
        }
    }

    override suspend fun createFile(path: String, length: Long): OperationResult {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(IoDispatcher.instance) { createFileInFat(this@LocalFileRepository, path, length) }
    }

    override suspend fun isFile(path: String): Boolean {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(IoDispatcher.instance) { Fat.exists(path, false) }
    }

    override suspend fun fileInfo(path: String): OperationResult {
        // Makes two separate IO dispatches; a path that is neither a directory nor a file is
        // rejected before OpenFileCoroutine runs.
        val isDir = isDirectory(path)
        val bool = isFile(path)

        if (!isDir && !bool) {
            return OperationResult(
                OperationStatus.FAILED,
                message = "File Not Found"
            )
        }

        val p = DispatcherHolder.defaultDispatcher
        // Type 1 selects the FAT branch, and isDir becomes its scheme flag, so a directory gets an
        // entry built from the path alone while a file is actually opened.
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            OpenFileCoroutine(path, isDir, null, 1)
        ) as OperationResult
    }

    override suspend fun setVolumeName(str: String): OperationResult {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FatOperationTask(this@LocalFileRepository, str, null, 3)
        ) as OperationResult
    }
}
