package unnamed

import com.torbera.filesystems.fs.ntfs.Ntfs
import kotlin.coroutines.Continuation
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits until the native side reports the new NTFS session ready (Ntfs.ready). */
class NativeReadyWait(kind: Int, continuation: Continuation<*>?, attempt: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (!Ntfs.ready) delay(10.milliseconds)
    }
}
