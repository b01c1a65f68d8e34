/*
 * Appends data at a write-back cache's shared cursor and returns length, 0 when there is nothing
 * to write, or -1 after logging an exception.
 */
package unnamed

import kotlinx.coroutines.sync.withLock

class ChunkWriter(
    private val length: Int,
    private val writer: WriteBackCache,
    private val data: ByteArray
) {
    suspend operator fun invoke(): Int {
        if (length <= 0 || data.isEmpty()) return 0
        try {
            // The write and the cursor advance happen under one lock, so two writers cannot both
            // use the same cursor position.
            writer.lock.withLock {
                writer.write(writer.cursor, data, length)
                writer.cursor += length
            }
        } catch (e: Exception) {
            ExceptionLogger.logException(e, e)
            return -1
        }
        return length
    }
}
