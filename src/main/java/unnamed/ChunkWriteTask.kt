package unnamed

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * UsbFileOutputStream's write of data[offset, offset + length): at the stream's position in its
 * file, which then moves on by what was written. A short or failed write fails the stream's write.
 */
class ChunkWriteTask(
    private val offset: Int,
    private val length: Int,
    private val data: ByteArray,
    private val stream: UsbFileOutputStream,
    continuation: Continuation<*>?,
    kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val written = stream.file.pwrite(stream.position, data, offset, length)
        if (written != length) throw IOException("Write failed at ${stream.position}: $written of $length bytes")
        stream.position += written
    }
}
