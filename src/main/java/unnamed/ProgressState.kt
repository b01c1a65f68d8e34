package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Ref
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * What the in-screen progress panel (ProgressDialogFragment) shows, kept across its views: the
 * total and current values and maxima, title, message and the running task's callback, under the
 * names its code reads them by.
 */
object ProgressState {
    @Volatile var keyboardDriverFile: ProgressScope? = null
    @Volatile var cachedLocaleTimeMillis: Float? = null
    @Volatile var cachedSizeMillis: Float? = null
    @Volatile var cachedDurationMillis: Float? = null
    @Volatile var cachedOffsetMillis: Float? = null
    @Volatile var cachedLanguage: String? = null
    @Volatile var cachedCountry: String? = null
    @Volatile var isCacheReady = false
    @Volatile var onDiskReady: (() -> Unit)? = null
}

/** The scope the panel's updates run in. */
class ProgressScope(dispatcher: CoroutineDispatcher) : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher
}

object MainDispatcherHolder {
    @JvmField
    val dispatcher: CoroutineDispatcher = Dispatchers.Main
}

/**
 * A write task's progress reports: each map of values goes to the progress panel or dialog that
 * the burn shows (updateISOProgress); its cancel action sets cancelled.
 */
class ProgressCallback(val fragment: Fragment, val cancelled: Ref.BooleanRef, val kind: Int) : (Map<String, Any?>) -> Unit {
    override fun invoke(values: Map<String, Any?>) = updateISOProgress(fragment, cancelled, values)
}

/** The cancel action of a progress update: burn() sees cancelled, the running task stops at its next check. */
class CancelAction(val cancelled: Ref.BooleanRef, val kind: Int) : () -> Unit {
    override fun invoke() {
        cancelled.element = true
        DiskBootSetup.isRunning = true
    }
}

/** The panel's buttons (kind 2: cancel the running task). */
class ClickListener(val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        ProgressState.onDiskReady?.invoke()
    }
}

/** One update of the panel: the new values are kept, then shown if its views exist. */
class ProgressTask(
    val fragment: ProgressDialogFragment,
    val totalValue: Float?,
    val totalMax: Float?,
    val currentValue: Float?,
    val currentMax: Float?,
    val title: String?,
    val message: String?,
    val callback: (() -> Unit)?,
    val cacheTimestamp: Long?,
    val continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ProgressState.cachedLocaleTimeMillis = totalValue ?: ProgressState.cachedLocaleTimeMillis
        ProgressState.cachedSizeMillis = totalMax ?: ProgressState.cachedSizeMillis
        ProgressState.cachedDurationMillis = currentValue ?: ProgressState.cachedDurationMillis
        ProgressState.cachedOffsetMillis = currentMax ?: ProgressState.cachedOffsetMillis
        ProgressState.cachedLanguage = title
        ProgressState.cachedCountry = message
        ProgressState.onDiskReady = callback
        ProgressState.isCacheReady = true
        fragment.view?.let { fragment.onViewCreated(it, null) }
    }
}

/** A progress value as a bar position. */
fun AppContextProvider.toProgress(value: Float): Int = value.roundToInt()
