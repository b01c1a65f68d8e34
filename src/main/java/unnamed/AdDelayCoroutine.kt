package unnamed

import kotlinx.coroutines.CoroutineScope

/** Ad steps chosen by kind. 10: shows the seconds left before the next ad may be shown. */
class AdDelayCoroutine(
    private val value: Int,
    continuation: Any?,
    private val kind: Int,
    private val flag: Boolean = false
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        if (kind == 10) AdsManager.loadStateLiveData.value = value
    }
}
