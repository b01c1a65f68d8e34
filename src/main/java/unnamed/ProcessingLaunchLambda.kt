package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coin gate of a confirmed write (also called PageCountCoroutine): kind 1 charges the write's
 * cost (SavePageCountAction), which then answers with kind 2 (not paid) or 3 (paid); those start
 * the write's ProcessingStartCoroutine with that answer.
 */
class ProcessingLaunchLambda(
    private val kind: Int,
    private val listener: ProcessingStartCoroutine,
    continuation: Continuation<*>? = null
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 1) SavePageCountAction(listener.processingCost, listener).invoke() else listener(kind == 3)
    }
}

typealias PageCountCoroutine = ProcessingLaunchLambda
