package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SavePageCountAction(private val pageCount: Int,private val listener: ProcessingStartCoroutine) {
    suspend fun invoke() {
        // The reward check runs on ContextHolder.dispatcher with the page count.
        val isRewarded = withContext(ContextHolder.dispatcher) { AdDelayCoroutine(context = pageCount) }
        // When not rewarded, the count is never stored; code 2 is reported instead.
        if (!isRewarded) {
            CoroutineScope(
                IoDispatcher.context
            ).launch {
                PageCountCoroutine(
                    2,
                    listener
                )
            }
            return
        }
        // The count is stored before code 3 is reported.
        DialogHelper.preferences
            .edit()
            .putInt(PurchaseSync.legacyKey, pageCount)
            .apply()

        // Launched in its own scope, so invoke returns without waiting.
        CoroutineScope(IoDispatcher.context).launch
        {
            PageCountCoroutine(
                3,
                listener
            )
        }
    }
}
