package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Kind 1: whether the rate-us prompt is due, by the review preferences that WriteReviewHelper
 * keeps: not reviewed, not declined, fewer than five asks and none within a day.
 */
class StartupCheckTask(arity: Int, continuation: Any?, private val kind: Int) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val prefs = DialogHelper.prefs
        val last = prefs.getLong("last_review_request_time", 0L)
        return !prefs.getBoolean("app_reviewed", false) && !prefs.getBoolean("review_declined", false) &&
            prefs.getInt("review_attempt_count", 0) < 5 && System.currentTimeMillis() - last >= 24L * 60 * 60 * 1000
    }
}
