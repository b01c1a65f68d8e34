package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

/** Reads the image file itself as a disk: kind 1 of CoroutineTask2 sets hasPatch for a boot sector. */
class FileSystemReader(private val input: UriRandomAccessFile, private val state: BootImageInfo) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        withContext(EmptyCoroutineContext, CoroutineTask2(input, state, null, 1) as suspend CoroutineScope.() -> Any?)
    }
}
