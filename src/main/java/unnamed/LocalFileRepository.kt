package unnamed

/**
 * Each operation runs its task through CoroutineLauncher.withContext on IoDispatcher.instance, so
 * the caller gets the task's result.
 */
class LocalFileRepository(
    @JvmField val device: BlockDevice2,
    @JvmField val storage: FileSystemType?
) : ActiveTaskRegistry() {

    @Volatile
    @JvmField
    var closed = false

    @Volatile
    @JvmField
    var initialized = false

    companion object {
        const val INITIAL_STATE = 0
    }

    override suspend fun deleteFile(path: String): Any? {
        val coroutinePriority = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FatOperationTask(
                this@LocalFileRepository,
                path,
                null,
                2
            )
        )
    }

    override suspend fun refresh() {
        val p = DispatcherHolder.defaultDispatcher
        CoroutineLauncher.withContext(
            IoDispatcher.instance,
            CoroutineEvent(this@LocalFileRepository, null, 8)
        )
    }

    override suspend fun isDirectory(path: String): Any? {
        val p = DispatcherHolder.defaultDispatcher
        // This task gets only the path, not this repository.
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            CoroutineWithRequestType(path, null, 4)
        )
    }

    override suspend fun readFile(str: String): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FatOperationTask(this@LocalFileRepository, str, null, 0)
        )
    }

    override suspend fun copyFile(src: String, dst: String): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FileOperationCoroutine(this@LocalFileRepository, src, dst, null, 1)
        )
    }

    override suspend fun deleteAll(): Any? {
        val p = DispatcherHolder.defaultDispatcher
        // Gets neither this repository nor a path; only the last argument differs from syncAll.
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            OnFailureLambda(2, null, 16)
        )
    }

    override suspend fun syncAll(): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            OnFailureLambda(2, null, 17)
        )
    }

    override suspend fun createDirectory(path: String): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FatOperationTask(this@LocalFileRepository, path, null, 1)
        )
    }

    override fun getStorage(): FileSystemType? {
        return storage
    }

    override suspend fun listRoots(): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            RepositoryLambda(this@LocalFileRepository, null, 9)
        )
    }

    override suspend fun reload(): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            RepositoryAction(this@LocalFileRepository, null, 3)
        )
    }

    /**
     * Passes this repository in, unlike openFileOrFail, which builds an OpenFileCoroutine from the
     * path alone.
     */
    override suspend fun openFile(str: String): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FsOperationCoroutine(this@LocalFileRepository, str, null, 3)
        )
    }

    override suspend fun truncateFile(path: String, length: Long): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            CreateFileContinuation(this@LocalFileRepository, path, length, null, 1)
        )
    }

    override suspend fun fileExists(path: String): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            CoroutineWithRequestType(path, null, 5)
        )
    }

    override suspend fun openFileOrFail(path: String): Any? {
        // Both results are cast to Boolean, so any other result throws ClassCastException.
        val isDir = isDirectory(path) as Boolean
        val bool = fileExists(path) as Boolean

        // Fails only when the path is neither a directory nor an existing file.
        if (!isDir && !bool) {
            return OperationResult(
                ResultStatus.FAILED,
                message = "File Not Found"
            )
        }

        val p = DispatcherHolder.defaultDispatcher
        // Type 1 selects the Fat branch; for a directory, isDir makes it build the entry without
        // opening it.
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            OpenFileCoroutine(path, isDir, null, 1)
        )
    }

    override suspend fun writeFile(str: String): Any? {
        val p = DispatcherHolder.defaultDispatcher
        return CoroutineLauncher.withContext(
            IoDispatcher.instance,
            FatOperationTask(this@LocalFileRepository, str, null, 3)
        )
    }
}
