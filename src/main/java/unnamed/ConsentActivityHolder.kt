package unnamed

import kotlinx.coroutines.CompletableDeferred

/**
 * A one-time answer that a coroutine waits for and a callback gives: consent settled, the ad
 * network started, an ad loaded. The callbacks give it by complete or, as a continuation, resume.
 */
open class ConsentActivityHolder {
    private val answer = CompletableDeferred<Any?>()

    fun complete(value: Any?) = answer.complete(value)

    fun resume(value: Any?) {
        answer.complete(value)
    }

    open suspend fun await(): Any? = answer.await()
}
