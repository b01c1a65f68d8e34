package unnamed

import kotlinx.coroutines.CompletableDeferred

/** Where the consent steps leave their answer (whether ads may go on) for whoever waits on it. */
class AdCallbackHolder {
    private val answer = CompletableDeferred<Boolean>()

    /** False when this answer had already been given. */
    fun complete(value: Boolean): Boolean = answer.complete(value)

    suspend fun await(): Boolean = answer.await()
}
