package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import net.sf.sevenzipjbinding.ISequentialOutStream

/** A check that the extracting stream makes before it takes more bytes. */
typealias ExtractCallback = () -> Unit

/** The raw write's checks: kind 23 stops a cancelled write, kind 24 waits while the app is paused. */
class WriteCallback(private val kind: Int) : ExtractCallback {
    override fun invoke() {
        if (kind == 23) {
            if (DiskBootSetup.isCancelled) throw AbortException(0)
        } else {
            while (AppContext.get().isPaused) Thread.sleep(100)
        }
    }
}

/**
 * The stream 7-Zip extracts an image into: it gathers the bytes in buffer and writes them to the
 * drive at position each time threshold bytes are there.
 */
class BlockWriteStream(
    private val pauseCheck: ExtractCallback,
    private val cancelCheck: ExtractCallback,
    private val buffer: Ref.ObjectRef<ByteArray>,
    private val filled: IntHolder,
    private val threshold: Int,
    private val volume: BlockDevice2,
    private val position: LongHolder,
    private val progress: Progress?,
    kind: Int,
) : ISequentialOutStream {
    override fun write(data: ByteArray): Int {
        cancelCheck()
        pauseCheck()
        var done = 0
        while (done < data.size) {
            val count = minOf(data.size - done, buffer.element.size - filled.value)
            System.arraycopy(data, done, buffer.element, filled.value, count)
            filled.value += count
            done += count
            if (filled.value >= threshold) {
                runBlocking { ArchiveExtractionTask.writeBlockWithRetries(filled, volume, position, buffer, progress) }
            }
        }
        return data.size
    }
}
