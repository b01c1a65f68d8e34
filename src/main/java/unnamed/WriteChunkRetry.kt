/*
 * Writes a byte range to an Ext, FAT or NTFS file, choosing the driver from the handle's type. If
 * the handle's reference is 0 it reopens the file first, and returns -1 if the reference is still
 * 0. A full write returns length and grows fileSize when the write ends past it. A zero length
 * returns 0 without writing.
 */
package unnamed

import com.torbera.filesystems.fs.ext.Ext
import com.torbera.filesystems.fs.ext.ExtFile
import com.torbera.filesystems.fs.fat.Fat
import com.torbera.filesystems.fs.fat.FatFile
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.filesystems.fs.ntfs.NtfsFile

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay

internal suspend fun FileHandle.writeChunkRetry(data: ByteArray, offset: Int, length: Int, pos: Long): Int {
    if (this.fileReference == 0L) {
        this.reopen()
    }
    if (this.fileReference == 0L) {
        return -1
    }
    if (length == 0) {
        return 0
    }
    // Up to five attempts, reopening the file between them.
    for (i in 0 until 5) {
        try {
            // Uses the array as it is when the range covers all of it, so no copy is made.
            val chunk = if (length == data.size && offset == 0) data else data.copyOfRange(offset, offset + length)
            val written = when (this) {
                is ExtFile -> Ext.writeFile(this, chunk, pos)
                is FatFile -> Fat.writeToFile(this, chunk, pos)
                else -> Ntfs.writeFile(this as NtfsFile, chunk, pos)
            }
            // A short write counts as a failure and is retried from the same position.
            if (written == length) {
                val newLength = pos + length
                if (newLength > this.fileSize) {
                    this.fileSize = newLength
                }
                return length
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // There is no pause or reopen after the last attempt.
        if (i < 4) {
            delay(100.milliseconds)
            this.reopen()
        }
    }
    return -1
}
