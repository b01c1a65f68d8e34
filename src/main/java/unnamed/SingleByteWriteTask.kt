package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** UsbFileOutputStream's write of one byte (the low 8 bits of value), as a one-byte ChunkWriteTask. */
class SingleByteWriteTask(
    private val value: Int,
    private val stream: UsbFileOutputStream,
    continuation: Continuation<*>?,
    kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        ChunkWriteTask(0, 1, byteArrayOf(value.toByte()), stream, continuation = null, kind = 1).invoke(scope)
}
