/*
 * Counts down whole seconds, posting each remaining count to AdsManager.loadStateLiveData and then
 * 0, and separately runs a CacheFileVerifier on the IO dispatcher. The time-only constructor feeds
 * countdown, and the target constructor feeds prefetch.
 */
package unnamed

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class CountdownCoroutine private constructor(
    private val time: Int,
    private val target: CacheFileHolderTarget?,
    private val offset: Int,
    private val length: Int
) {
    constructor(time: Int) : this(time, null, 0, 0)

    constructor(target: CacheFileHolderTarget, offset: Int, length: Int) : this(length, target, offset, length)

    suspend fun countdown(coroutineScope: CoroutineScope) {
        val interval = 1000

        // Countdown timer
        var remainingTime = time

        while (remainingTime > 0) {
            // Cancellation throws here before the next post, so a cancelled countdown never posts
            // the final 0. With time 3 the posts are 3, 2 and 1, then 0 after about three seconds.
            coroutineScope.ensureActive()
            AdsManager.loadStateLiveData.value = remainingTime
            delay(interval.milliseconds)  // Delay for 1 second
            remainingTime--
        }

        AdsManager.loadStateLiveData.value = 0
    }

    suspend fun prefetch(): Any? {
        // Needs an instance built with a target, because the time-only constructor leaves target
        // null and this cast then throws.
        return withContext(Dispatchers.IO, CacheFileVerifier(target as CacheFileHolderTarget, offset, length))
    }

}
