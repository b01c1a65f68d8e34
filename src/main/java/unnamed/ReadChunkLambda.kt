/*
 * Reads up to count bytes, starting at a block-numbered offset, from a file-backed block device
 * into a caller's array and reports success as a Boolean. Any exception, including a failed
 * validation or a short read, is recorded with Firebase Crashlytics and turned into false instead
 * of being thrown.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import kotlin.math.min
import unnamed.FileBlockDevice.Companion.validateBlockAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readChunk(
    device: FileBlockDevice,
    offset: Long,
    destination: ByteArray,
    destinationOffset: Int,
    count: Int
): Boolean {
    try {
        validateBlockAccess(device, offset, destination, destinationOffset, count)

        // offset counts blocks: with a blockSize of 512 and an offset of 4, the byte position is
        // 2048.
        val position = offset * device.blockSize
        // Clamped to the bytes left in the file: a 2500-byte file with count 1024 gives min(452,
        // 1024) = 452. A position past the end gives a negative size, so ByteArray throws and the
        // call returns false.
        val size = min(device.computeFileSize() - position, count.toLong()).toInt()
        val buffer = ByteArray(size)

        // The read runs on the IO dispatcher into the temporary buffer, which is then copied into
        // destination at destinationOffset.
        val readBytes = withContext(Dispatchers.IO, RandomAccessIoAction(0, position, device, null, buffer))
        if (readBytes != size) {
            throw IOException("Read failed - expected: $size, actual: $readBytes, position: $position")
        }
        ArrayCopier.copyInto(destinationOffset, 0, readBytes, buffer, destination)
        return true

    } catch (ex: Exception) {
        FirebaseCrashlytics.getInstance().recordException(ex)
        return false
    }
}
