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

/**
 * The one disk image an archive holds (raw mode reaches it only for an archive whose single entry
 * is a disk image): the entry of an ISO or UDF image, or the item of a compressed file, is written.
 */
class HybridImageWriteTask(
    private val callback: ProgressListener,
    private val source: UriRandomAccessFile,
    continuation: Any?
) : suspend (CoroutineScope) -> OperationResult {
    override suspend fun invoke(scope: CoroutineScope): OperationResult =
        ArchiveExtractor(callback, BurnSession.arguments?.imageInfo?.isCompressed != true, source).extract()
}

typealias BootableImageWriteTask = RawImageWriteTask

/**
 * A Mac image, read from the session's source: kind 1 a UDIF (.dmg) image, written as the disk
 * image it holds (runDmgConversion); kind 0 an image with a Mac partition map, written as it is.
 */
class SpecialImageWriteTask(
    private val callback: ProgressListener,
    continuation: Any?,
    private val kind: Int
) : suspend (CoroutineScope) -> OperationResult {
    override suspend fun invoke(scope: CoroutineScope): OperationResult {
        val source = BurnSession.arguments?.imageSource ?: return OperationResult(ResultStatus.FAILED)
        return if (kind == 1) scope.runDmgConversion(source, callback) else RawImageWriteTask(callback, source, null).invoke(scope)
    }
}
