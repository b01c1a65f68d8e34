package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

/** Classifies one file of an image into boot entries and flags (kind 2 of CoroutineTask2). */
class EntryInspector(private val entry: ExtractTask, private val state: BootImageInfo) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        withContext(EmptyCoroutineContext, CoroutineTask2(entry, state, null, 2) as suspend CoroutineScope.() -> Any?)
    }
}
