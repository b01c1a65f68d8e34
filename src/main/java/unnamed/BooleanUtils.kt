package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

object BooleanUtils {
    /** Runs the block in a coroutine scope of its own and returns its result. */
    suspend fun <T> runInScope(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)
}
