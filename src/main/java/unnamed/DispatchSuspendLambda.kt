/*
 * Maps an integer kind to one suspend action on a target, which is cast to the type that kind
 * expects. DispatchSuspendLambda stores the pair and calls dispatch when invoked.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withContext

/** A dialog button's suspend action: dispatch(kind, target). */
class DispatchSuspendLambda(
    private val target: Any?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Unit {
    override suspend fun invoke() = dispatch(kind, target)
}

suspend fun dispatch(kind: Int, target: Any?) {
    // Any kind other than 0, 1 or 2 falls through to flush, so the target must then be a
    // BlockDevice.
    when (kind) {
        0 -> (target as Deferred<*>).await()
        1 -> {
            val s = target as IsoBurnerFragment
            val vm = s.viewModel
            // Null handle or archive values are skipped; both are closed before the state clearing
            // runs.
            vm.fileHandle.value?.close()
            vm.archive.value?.release()
            withContext(ContextHolder.dispatcher, IsoStateClearer(3, s, null) as suspend CoroutineScope.() -> Any?)
        }
        2 -> (target as UriRandomAccessSource).sync()
        else -> (target as BlockDevice).flush()
    }
}
