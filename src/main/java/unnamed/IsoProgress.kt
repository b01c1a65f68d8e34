/*
 * Turns a write task's progress map into an update of the progress dialog fragment on screen. The
 * percentages arrive as strings, are rounded to two decimals and get a maximum of 100 only when
 * present. A missing title falls back to the burning string, and the cancel action is passed
 * unless "cancelable" is false.
 */
package unnamed

// Moved here from CoroutineTaskContinuation.kt so that the write tasks' progress builds on its own.
import androidx.fragment.app.Fragment
import java.util.Locale
import kotlin.jvm.internal.Ref

fun updateISOProgress(fragment: Fragment, cancelled: Ref.BooleanRef, values: Map<String, Any?>) {
    val max = 100.0f
    val title = values["title"] as String?
    val total = (values["totalProgress"] as String?)?.toFloat()
    // A value that is not a number string makes toFloat throw here.
    val current = (values["currentProgress"] as String?)?.toFloat()
    val fileName = values["fileName"] as String?
    val speed = values["speed"] as Long?
    val cancelable = values["cancelable"] as Boolean? ?: true
    // Values are rounded to two decimals before they reach the progress views
    val totalRounded = total?.let { String.format(Locale.US, "%.2f", it).toFloat() }
    // For example "37.456" becomes 37.46; Locale.US keeps the decimal point that toFloat parses.
    val currentRounded = current?.let { String.format(Locale.US, "%.2f", it).toFloat() }
    val defaultTitle = Utils.getString(Strings.burning_iso_file)
    val onCancel: () -> Unit = CancelAction(cancelled, 2)
    // A fragment of neither dialog type ends the call with no update.
    val progress: Fragment = fragment as? ProgressDialogFragment2 ?: fragment as? ProgressDialogFragment ?: return
    val cancel = if (cancelable) onCancel else null
    // Each maximum is null exactly when its value is missing.
    val totalMax = if (totalRounded != null) max else null
    val currentMax = if (currentRounded != null) max else null
    if (progress is ProgressDialogFragment) {
        progress.update(title ?: defaultTitle, fileName, totalRounded, totalMax, currentRounded, currentMax, speed, onCancel = cancel)
    } else if (progress is ProgressDialogFragment2) {
        progress.update(title ?: defaultTitle, fileName, totalRounded, totalMax, currentRounded, currentMax, speed, onCancel = cancel)
    }
}
