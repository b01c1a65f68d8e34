package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * ActionContinuation 2's launch, once the write is confirmed: the coin gate (SavePageCountAction
 * with the write's cost), which then starts the write or shows that coins are missing.
 */
class ProcessingLaunchLambda(
    kind: Int,
    private val listener: ProcessingStartCoroutine,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = SavePageCountAction(listener.processingCost, listener).invoke()
}
