package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** The image a task reads. */
typealias ISOFileProcessor = UriRandomAccessFile

/** The drive a task writes. */
typealias MemoryController = BlockDevice2

/** The copy loop of a raw write as a task: copyWithProgress from where the session stands. */
class FileCopyWithProgress(
    private val totalSize: Long,
    private val file: UriRandomAccessFile,
    private val buffer: ByteArray,
    private val deviceRef: Ref.ObjectRef<BlockDevice2>,
    private val progressMap: HashMap<String, Any>,
    private val onProgress: (HashMap<String, Any>) -> Unit,
    continuation: Any?
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = copyWithProgress(totalSize, file, buffer, deviceRef, progressMap, onProgress)
}

/**
 * Writes the image byte for byte to the current drive (raw, hybrid ISO in DD mode and bootable
 * images alike), reporting to callback.
 */
class RawImageWriteTask(
    private val callback: ProgressListener,
    private val source: UriRandomAccessFile,
    continuation: Any?
) : suspend (CoroutineScope) -> OperationResult {
    /** A bootable image is written the same way; windowsImage makes no difference to the bytes. */
    constructor(callback: ProgressListener, windowsImage: Boolean, source: UriRandomAccessFile, continuation: Any?) :
        this(callback, source, continuation)

    override suspend fun invoke(scope: CoroutineScope): OperationResult = FileCopyLambda(callback, source).run()
}

typealias HybridImageWriteTask = RawImageWriteTask
typealias BootableImageWriteTask = RawImageWriteTask
