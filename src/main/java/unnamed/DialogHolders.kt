package unnamed

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer

/** Dialogs that are kept open across calls, so that a later call can close them. */
object DialogState {
    @JvmField
    var dialog: AlertDialog? = null
}

object PromptDialogHolder {
    @JvmField
    var dialog: AlertDialog? = null
}

object DurationFactory {
    @JvmField
    var currentDialog: AppCompatDialog? = null
}

/** The NTFS helper process could not be stopped. */
class KillServerException : RuntimeException("The NTFS helper could not be stopped")

/** An observer handing each value on to another (kind 4: the USB helper's device-state handler). */
data class ObserverAdapter(val target: Any?, val kind: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        (target as (Any?) -> Unit)(value)
    }
}

/** Watches the storage state for the USB scan (registered by CleanupCoroutine 23). */
class StateObserver
