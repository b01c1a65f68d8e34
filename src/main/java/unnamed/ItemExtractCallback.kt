package unnamed

import com.torbera.sevenzipjbinding.IInArchive
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import net.sf.sevenzipjbinding.ISequentialOutStream

/** The volume-side file system of a copy: the volume opened by FileSystemOpener. */
typealias FsOps = ActiveTaskRegistry

/** The byte count waiting in an extraction buffer. */
class RetryCounter(@JvmField var remaining: Int)

/** The progress sink of a copy: onBytesCopied gets the bytes of the current item written so far. */
abstract class ByteCountListener {
    abstract fun onBytesCopied(bytesCurrent: Long)
    fun reportProgress(bytesCurrent: Long) = onBytesCopied(bytesCurrent)
}

/** The running totals that every ProgressReporter of one copy shares. */
object CopyProgressState {
    @JvmField @Volatile var lastReportTime = 0L
    @JvmField @Volatile var reportedBytes = 0L
    @JvmField @Volatile var completedBytes = 0L
}

object MapUtils {
    @JvmStatic fun fromPairs(pairs: Array<Pair<String, Any?>>): Map<String, Any?> = mapOf(*pairs)
}

/** An opened archive item is extracted from the archive itself. */
fun IInArchive?.open(): IInArchive? = this

/** The path's names joined with separator. */
fun String.joinWith(separator: String): String = split('/').filter { it.isNotEmpty() }.joinToString(separator)

/**
 * 7-Zip's output stream for one item: the data fills buffer, and each time threshold bytes or more
 * wait there they are written to writer at chunk's offset, which then moves on.
 */
class ItemExtractCallback(
    private val progress: ColorProvider,
    private val sink: ColorProvider,
    private val buffer: Ref.ObjectRef<ByteArray>,
    private val filled: RetryCounter,
    private val threshold: Int,
    private val writer: FileHandle,
    private val chunk: ChunkState,
    private val session: ProgressReporter,
    private val kind: Int,
) : ISequentialOutStream {
    override fun write(data: ByteArray): Int {
        if (DiskBootSetup.isRunning) throw AbortException(0)
        var done = 0
        while (done < data.size) {
            val count = minOf(data.size - done, buffer.element.size - filled.remaining)
            System.arraycopy(data, done, buffer.element, filled.remaining, count)
            filled.remaining += count
            done += count
            if (filled.remaining >= threshold) flush()
        }
        return data.size
    }

    private fun flush() = runBlocking {
        val written = writer.pwrite(chunk.nextOffset, buffer.element, 0, filled.remaining)
        if (written != filled.remaining) {
            throw Exception("Incomplete write: expected ${filled.remaining} bytes, wrote $written bytes")
        }
        chunk.nextOffset += written.toLong()
        session.reportProgress(chunk.nextOffset)
        filled.remaining = 0
    }
}
