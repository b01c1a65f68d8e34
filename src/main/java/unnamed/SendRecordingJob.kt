/*
 * Checks the read range on a block region, then runs an aligned block read on the IO dispatcher
 * and returns its result. Cancellation is rethrown so the coroutine stops. Any other exception
 * gives -1 and is reported to Crashlytics unless its message is exactly "Device is closed".
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendRecordingJob(
    private val recorder: BlockRegion,
    private val timestamp: Long,
    private val offset: Int,
    private val length: Int,
    private val payload: ByteArray,
    private val isSync: Boolean
){
    suspend operator fun invoke(): Int {
        try {
            BlockRegion.checkReadRange(recorder, timestamp, offset, length, payload.size)
            return withContext(Dispatchers.IO) {
                alignedBlockRead(timestamp, length, recorder, offset, payload, isSync) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e.message != "Device is closed") {
                FirebaseCrashlytics.getInstance().recordException(e) }
            return -1 }
    }
}
