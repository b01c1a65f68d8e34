/*
 * Performs one positioned read or write on the FileBlockDevice's file, chosen by statusCode: 0
 * reads into buffer, and any other value writes buffer out. Both paths first check the position
 * with FileBlockDevice.validateOffset, then seek and transfer. Any exception is reported to
 * Crashlytics and turned into -1.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RandomAccessIoAction(
    private val statusCode: Int,
    private val position: Long,
    private val owner: FileBlockDevice,
    continuation: Any?,
    private val buffer: ByteArray
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run(): Int {
        val result = when (statusCode) {
            0 -> read()
            else -> write()
        }
        return result
    }

    private suspend fun read(): Int {
        return try {
            // A non-null message means the offset was rejected; throwing it reaches the catch
            // below, so the caller gets -1.
            val validationError = FileBlockDevice.validateOffset(owner, position)
            if (validationError != null) throw IOException("Read failed: $validationError")
            owner.file!!.seek(position)
            owner.file!!.read(buffer)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            -1 // Return error code
        }
    }

    private suspend fun write(): Int {
        return try {
            val validationError = FileBlockDevice.validateOffset(owner, position)
            if (validationError != null) throw IOException("Write failed: $validationError")
            owner.file!!.seek(position)
            owner.file!!.write(buffer)
            // After the bytes are written, a DeviceLambda in mode 2 runs on the IO dispatcher
            // before the full buffer length is returned as the count written.
            withContext(Dispatchers.IO, DeviceLambda(owner, null, 2))
            buffer.size
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            -1 // Return error code
        }
    }
}
