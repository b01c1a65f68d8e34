package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

/** Reads the Windows version and build from the image's install or boot WIM (kind 3 of CoroutineTask2). */
class BootFileExtractor(private val state: BootImageInfo, private val handle: ArchiveHandle) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run(): Boolean =
        withContext(EmptyCoroutineContext, CoroutineTask2(state, handle, null, 3) as suspend CoroutineScope.() -> Any?) as Boolean
}
