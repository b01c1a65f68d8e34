package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SavePageCountAction(private val pageCount: Int,private val listener: ProcessingStartCoroutine) {
    suspend fun invoke() {
        // The reward check runs on ContextHolder.dispatcher with the page count.
        val isRewarded = withContext(ContextHolder.dispatcher) { AdDelayCoroutine(context = pageCount).run() as Boolean }
        // When not rewarded, the count is never stored; code 2 is reported instead.
        if (!isRewarded) {
            CoroutineScope(
                IoDispatcher.context
            ).launch {
                PageCountCoroutine(
                    2,
                    listener
                ).invoke()
            }
            return
        }
        // The count is stored before code 3 is reported.
        DialogHelper.preferences
            .edit()
            .putInt(PurchaseSync.legacyKey, pageCount)
            .apply()

        // Launched in its own scope, so invoke returns without waiting.
        CoroutineScope(IoDispatcher.context).launch {
            PageCountCoroutine(
                3,
                listener
            ).invoke()
        }
    }
}

/** Hands the coin check's answer to the write: kind 3 there were enough coins, kind 2 not. */
internal class PageCountCoroutine(private val kind: Int, private val listener: ProcessingStartCoroutine) {
    suspend fun invoke() = listener(kind == 3)
}

/**
 * The write's confirmation (all data on the drive will be deleted, and what it costs in coins);
 * on OK the coin check runs and the write starts or the "not enough coins" dialog shows.
 */
class FormatTask(
    private val cost: Int,
    private val message: String,
    private val processing: ProcessingStartCoroutine,
    continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val price = when (cost) {
            0 -> ""
            1 -> "\n\n" + DialogHelper.getString(StringResources.cost_1_coin_continue)
            else -> "\n\n" + DialogHelper.format(StringResources.cost_coins_continue, cost)
        }
        DialogHelper.show(
            DialogHelper.getString(StringResources.warning), message + price,
            DialogHelper.getString(StringResources.ok), DialogHelper.getString(StringResources.cancel),
            ActionContinuation(processing, null, 2)
        )
    }
}
