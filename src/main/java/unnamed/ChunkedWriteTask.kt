/*
 * Writes a slice of a byte array to a block device at a byte position and returns the number of
 * bytes written, or -1 on any failure. The write is first clamped so it does not run past the size
 * reported by computeFileSize. When ensureSlack is set and the range does not start and end on
 * block boundaries, it reads the surrounding whole blocks, copies the new bytes into them and
 * writes those blocks back. Any exception or OutOfMemoryError is sent to Crashlytics and becomes
 * -1.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException

internal suspend fun writeChunked(
    handle: FileBlockDevice,
    position: Long,
    data: ByteArray,
    startIndex: Int,
    length: Int,
    ensureSlack: Boolean
): Int {
    return try {
        handle.validateIoRange(position, data, startIndex, length, true)
        val remaining = handle.computeFileSize()
        // Clamps the length to the bytes left before the end: with a size of 1000, position 950
        // and length 100, only 50 bytes are written.
        val overlap = length.toLong().coerceAtMost(remaining - position).toInt()
        // Widens the write to whole blocks when the range is not block-aligned.
        val aligned = if (!ensureSlack) null else {
            val blockSize = handle.blockSize
            val offsetInBlock = position % blockSize
            // The outer modulo turns a full block into 0 when the end is already aligned. With
            // blockSize 512, position 700 and overlap 100, the prefix is 188 and the suffix is 512
            // - 800 % 512 = 224, which gives one 512-byte block starting at 512.
            val paddingAfter = (blockSize - (position + overlap) % blockSize) % blockSize
            val needsPadding = offsetInBlock > 0L || paddingAfter > 0L
            if (needsPadding) offsetInBlock to paddingAfter else null
        }
        if (aligned == null) {
            val source = data.copyOfRange(startIndex, startIndex + overlap)
            val bytesWritten = handle.withIoContext(source, position)
            if (bytesWritten < 0) {
                throw IOException("Write data failed - position: $position, expected: $overlap, written: $bytesWritten")
            } else {
                // On the unaligned path the device's own count is returned, and it may be smaller
                // than overlap.
                bytesWritten
            }
        } else {
            val prefix = aligned.first
            val suffix = aligned.second
            val alignedStart = position - prefix
            val alignedSize = (prefix + overlap + suffix).toInt()
            // The prefix and suffix bytes are read from the device first, so they are written back
            // unchanged.
            val alignedData = ByteArray(alignedSize)
            handle.read(alignedStart, alignedData, alignedSize)
            data.copyOfRange(startIndex, startIndex + overlap).copyInto(alignedData, prefix.toInt(), 0, overlap)
            val written = handle.withIoContext(alignedData, alignedStart)
            if (written < 0) {
                throw IOException("Write data failed - position: $alignedStart, expected: $alignedSize, written: $written")
            } else {
                // Returns the caller's byte count, not written, because written also counts the
                // padding bytes.
                overlap
            }
        }
    } catch (error: Exception) {
        FirebaseCrashlytics.getInstance().recordException(error)
        -1
    } catch (error: OutOfMemoryError) {
        FirebaseCrashlytics.getInstance().recordException(error)
        -1
    }
}
