/*
 * Flushes the block device's buffer no more than once every 2 seconds, and never once it is
 * closed: it resets the buffer to its full size and sets the writer's range before writing.
 */
package unnamed

import java.nio.Buffer

suspend fun BlockDevice.flushBuffer() {
    val now = System.currentTimeMillis()
    if (now - lastFlushTime >= 2000L && !closed) {
        lastFlushTime = now
        (buffer as Buffer).clear().limit(bufferSize)
        BufferWriter.setRange(writer, 0, bufferSize, bufferSize)
        buffers[0] = buffer
        writeBuffers(writer, buffers, false)
        lastFlushTime = now
    }
}
