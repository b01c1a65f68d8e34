package unnamed

import com.torbera.filesystems.fs.ntfs.Ntfs
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay

/**
 * For kind 0, polls every 100 ms while the job runs and cancels it once Ntfs is no longer active;
 * otherwise, or once the job has completed, awaits its result.
 */
suspend fun runTimeoutBlock(kind: Int, job: Deferred<Any?>): Any? {
    if (kind == 0) {
        // Ntfs is checked only every 100 ms, so cancellation may lag its stopping by up to that
        // delay.
        while (!job.isCompleted) {
            if (!Ntfs.helperAlive()) {
                job.cancel(null)
                return null
            }
            delay(100.milliseconds)
        }
        return job.await()
    } else {
        return job.await()
    }
}
