/*
 * Runs one dialog action chosen by mode. 0 dismisses after a delay, 1 waits while the dialog is
 * canceled, and 2 waits until it is canceled. Any other mode invokes the cancel action, if one is
 * set, with the dialog's view.
 */
package unnamed

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

class PollingLambda(
    private val dialog: ProgressDialogFragment2,
    private val mode: Int,
) {
    suspend fun invokeSuspend() {
        when (this.mode) {
            0 -> dialog.dismissAfterDelay()
            1 -> {
                // Both waits poll every 50 ms with no timeout.
                while (dialog.isCanceled) {
                    delay(50.milliseconds)
                }
            }
            2 -> {
                while (!dialog.isCanceled) {
                    delay(50.milliseconds)
                }
            }
            else -> dialog.cancelAction?.invoke(dialog.requireView())
        }
    }
}
