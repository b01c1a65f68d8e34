/*
 * Reads len bytes from an ext, FAT or NTFS file at fileOff into `into` at intoOff. It returns len
 * on a full read and 0 on a zero-length request or a zero read. If every attempt fails, it returns
 * the last partial count, or -1 if no attempt read anything.
 */
package unnamed

import com.torbera.filesystems.fs.ext.Ext
import com.torbera.filesystems.fs.ext.ExtFile
import com.torbera.filesystems.fs.fat.Fat
import com.torbera.filesystems.fs.fat.FatFile
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.filesystems.fs.ntfs.NtfsFile
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

// fsType: 0 = ext, 1 = FAT, anything else = NTFS.
// Tries the read up to five times, reopening the file between attempts.
suspend fun readWithRetry(fsType: Int, fileHandle: Any, len: Int, into: ByteArray, intoOff: Int, fileOff: Long): Int {
    var attempts = 0
    // Holds the most recent partial read count and stays -1 until some attempt reads more than
    // zero bytes.
    var result = -1

    when (fsType) {
        0 -> {
            val file = fileHandle as ExtFile
            // A zero fileReference triggers one reopen. If it is still zero, -1 is returned before
            // any read is tried.
            if (file.fileReference == 0L) file.reopen()
            if (file.fileReference == 0L) return result
            // A zero length returns 0 only after the handle check has passed.
            if (len == 0) return 0
        }
        1 -> {
            val file = fileHandle as FatFile
            if (file.fileReference == 0L) file.reopen()
            if (file.fileReference == 0L) return result
            if (len == 0) return 0
        }
        else -> {
            val file = fileHandle as NtfsFile
            if (file.fileReference == 0L) file.reopen()
            if (file.fileReference == 0L) return result
            if (len == 0) return 0
        }
    }

    while (true) {
        if (attempts >= 5) {
            return if (result > 0) result else -1
        }

        try {
            // Reads directly into `into` only when it matches exactly. Otherwise a len-sized
            // buffer is used and then copied, so with into.size 4096, intoOff 512 and len 1024,
            // the bytes land at into[512..1536).
            val buf = if (len == into.size && intoOff == 0) into else ByteArray(len)
            val read = when (fsType) {
                0 -> Ext.readFile(fileHandle as ExtFile, buf, fileOff)
                1 -> Fat.readFromFile(fileHandle as FatFile, buf, fileOff)
                else -> Ntfs.readFile(fileHandle as NtfsFile, buf, fileOff)
            }
            if (read == len) {
                if (buf !== into) {
                    System.arraycopy(buf, 0, into, intoOff, len)
                }
                return len
            }
            // Each retry restarts at fileOff rather than after the partial bytes, so a later
            // partial count overwrites result. A negative read falls through to a retry.
            if (read > 0) {
                if (buf !== into) {
                    System.arraycopy(buf, 0, into, intoOff, read)
                }
                result = read
            } else if (read == 0) {
                return 0
            }
        } catch (e: Exception) {
            // Any exception counts as one failed attempt.
            e.printStackTrace()
        }

        attempts++
        if (attempts < 5) {
            delay(100.milliseconds)
            when (fsType) {
                0 -> (fileHandle as ExtFile).reopen()
                1 -> (fileHandle as FatFile).reopen()
                else -> (fileHandle as NtfsFile).reopen()
            }
        }
    }
}
