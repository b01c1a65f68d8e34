/*
 * Writes length bytes of data, starting at offset, to block index of a FileBlockDevice, clipped to
 * the file's end. It returns true on a complete write. Any other failure is recorded to
 * Crashlytics and gives false.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

suspend fun writeChunk(device: FileBlockDevice, index: Long, data: ByteArray, offset: Int, length: Int): Boolean {
    try {
        device.prepareWrite(index, data, offset, length)
        val position = index * device.blockSize
        val bytesAvailable = device.computeFileSize() - position
        // With blockSize 512 and index 3, position is 1536. A file size of 2000 then leaves 464
        // bytes, so a length of 1024 writes only 464.
        val bytesToWrite = minOf(bytesAvailable, length.toLong()).toInt()
        val writeData = data.copyOfRange(offset, offset + bytesToWrite)
        val written = device.withIoContext(writeData, position)
        if (written != bytesToWrite) {
            throw IOException("Write failed - expected: $bytesToWrite, actual: $written, position: $position")
        }
        return true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.recordException(e)
        return false
    }
}
