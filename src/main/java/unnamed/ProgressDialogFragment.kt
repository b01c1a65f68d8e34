/*
 * Shows a progress panel with an optional title and message, a total bar and a current bar with
 * "value/max" labels, and a spinner used when no numeric progress is known. The companion's
 * showProgress lazily creates one shared ProgressScope and launches a ProgressTask carrying the
 * values. onViewCreated reads the values cached in ProgressState to decide which rows, texts and
 * buttons to show. resetProgress puts the bars back to 0 of 100 and clears all of ProgressState,
 * so the next showProgress builds a fresh scope and a newly created view shows only the spinner.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import kotlinx.coroutines.launch

class ProgressDialogFragment : Fragment() {
    /**
     * Every view reference is volatile, so a thread reading it sees the latest reference written
     * in onViewCreated. The references stay null until then.
     */
    @Volatile
    var tvWarning: TextView? = null
    @Volatile
    var tvTitle: TextView? = null
    @Volatile
    var tvMessage: TextView? = null
    @Volatile
    var tvSpeed: TextView? = null
    @Volatile
    var btnCancel: TextView? = null
    @Volatile
    var circularProgressBar: ProgressBar? = null
    @Volatile
    var tvTotalPercentage: TextView? = null
    @Volatile
    var tvCurrentPercentage: TextView? = null
    @Volatile
    var progressBarTotal: ProgressBar? = null
    @Volatile
    var progressBarCurrent: ProgressBar? = null
    @Volatile
    var layoutTotalProgress: LinearLayout? = null
    @Volatile
    var layoutCurrentProgress: LinearLayout? = null

    companion object {
        /**
         * The four float values follow update's mapping: total progress, total max, current
         * progress and current max. cache_timestamp receives the speed. Leaving callback out
         * reuses the current ProgressState.onDiskReady, so a repeated call keeps an existing
         * cancel action.
         */
        fun showProgress(
            fragment: ProgressDialogFragment,
            title: String?,
            message: String?,
            locale_time_millis: Float?,
            size_millis: Float?,
            duration_millis: Float?,
            offset_millis: Float?,
            cache_timestamp: Long?,
            callback: (() -> Unit)? = ProgressState.onDiskReady
        ) {
            // Lazily create the shared scope (double-checked locking)
            if (ProgressState.keyboardDriverFile == null) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating a scope. The first check skips the lock once the
                // scope exists.
                synchronized(ProgressState) {
                    if (ProgressState.keyboardDriverFile == null) {
                        ProgressState.keyboardDriverFile = ProgressScope(MainDispatcherHolder.dispatcher)
                    }
                }
            }
            // The task receives all the values, plus a trailing null, and runs in the shared
            // scope.
            ProgressState.keyboardDriverFile!!.launch(
                block = ProgressTask(
                    fragment,
                    locale_time_millis,
                    size_millis,
                    duration_millis,
                    offset_millis,
                    title,
                    message,
                    callback,
                    cache_timestamp,
                    null
                )
            )
        }
    }

    /** A write's progress in the panel: the cancel button shows only with onCancel. */
    fun update(
        title: String?, fileName: String?, total: Float?, totalMax: Float?, current: Float?, currentMax: Float?,
        speed: Long?, onCancel: (() -> Unit)? = null
    ) = showProgress(this, title, fileName, total, totalMax, current, currentMax, speed, onCancel)

    /**
     * Alias kept so callers can reset without naming resetProgress.
     */
    fun reset() = resetProgress()

    /**
     * After this call, onViewCreated finds every cached value null. It then hides both bar rows,
     * the title, the message and the cancel button, and shows only the spinner.
     */
    fun resetProgress() {
        progressBarTotal?.progress = 0
        progressBarTotal?.max = 100
        progressBarCurrent?.progress = 0
        progressBarCurrent?.max = 100
        ProgressState.keyboardDriverFile = null
        ProgressState.cachedLocaleTimeMillis = null
        ProgressState.cachedSizeMillis = null
        ProgressState.cachedDurationMillis = null
        ProgressState.cachedOffsetMillis = null
        ProgressState.cachedLanguage = null
        ProgressState.cachedCountry = null
        ProgressState.isCacheReady = false
        ProgressState.onDiskReady = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes2.progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Color 0 is ARGB fully transparent, so whatever lies behind the panel shows through.
            view.setBackgroundColor(0)
            tvWarning = view.findViewById<TextView>(IdRes2.tv_warning)
            tvTitle = view.findViewById<TextView>(IdRes2.tv_title)
            tvMessage = view.findViewById<TextView>(IdRes2.tv_msg)
            tvSpeed = view.findViewById<TextView>(IdRes2.tv_speed)
            tvTotalPercentage =
                view.findViewById<TextView>(IdRes2.tv_total_percentage)
            tvCurrentPercentage =
                view.findViewById<TextView>(IdRes2.tv_current_percentage)
            circularProgressBar =
                view.findViewById<ProgressBar>(IdRes2.circularProgressBar)
            progressBarTotal =
                view.findViewById<ProgressBar>(IdRes2.progressBarTotalV)
            progressBarCurrent =
                view.findViewById<ProgressBar>(IdRes2.progressBarCurrentV)
            btnCancel = view.findViewById<TextView>(IdRes2.btn_cancel)
            layoutTotalProgress =
                view.findViewById<LinearLayout>(IdRes2.layout_total_progress)
            layoutCurrentProgress =
                view.findViewById<LinearLayout>(IdRes2.layout_current_progress)
            // A bar row is visible once either its progress or its max is known. Only both being
            // null hides it.
            layoutTotalProgress?.setVisibility(if (ProgressState.cachedLocaleTimeMillis == null && ProgressState.cachedSizeMillis == null) View.GONE else View.VISIBLE)
            layoutCurrentProgress?.setVisibility(if (ProgressState.cachedDurationMillis == null && ProgressState.cachedOffsetMillis == null) View.GONE else View.VISIBLE)
            // The spinner is the fallback for progress of unknown size. It shows only when all
            // four values are null and hides as soon as any one arrives.
            circularProgressBar?.setVisibility(if (ProgressState.cachedLocaleTimeMillis == null && ProgressState.cachedSizeMillis == null && ProgressState.cachedDurationMillis == null && ProgressState.cachedOffsetMillis == null) View.VISIBLE else View.GONE)
            // The speed label always starts hidden, whatever speed value was passed.
            tvSpeed?.setVisibility(View.GONE)
            // The cancel button exists only while ProgressState.onDiskReady holds a callback.
            if (ProgressState.onDiskReady == null) {
                btnCancel?.setVisibility(View.GONE)
            } else {
                btnCancel?.setVisibility(View.VISIBLE)
                btnCancel?.setOnClickListener(ClickListener(2))
            }
            if (ProgressState.cachedLanguage != null) {
                tvTitle?.setVisibility(View.VISIBLE)
                tvTitle?.setText(ProgressState.cachedLanguage)
            } else {
                tvTitle?.setVisibility(View.GONE)
            }
            if (ProgressState.cachedCountry != null) {
                tvMessage?.setVisibility(View.VISIBLE)
                tvMessage?.setText(ProgressState.cachedCountry)
            } else {
                tvMessage?.setVisibility(View.GONE)
            }
            // Percentage texts have the form "current/total"
            if (ProgressState.cachedLocaleTimeMillis != null) {
                try {
                    // Only the max half of the current text is kept. For example, a cached
                    // progress of 3.5 with text "0/10" becomes " 3.50/ 10.00", because the space
                    // flag in "% .02f" pads positive numbers.
                    val split = tvTotalPercentage?.getText()?.let { StringUtils.split(it, arrayOf("/"), 6) }
                    val total =
                        (split?.get(1) as String?)?.toFloat()
                    tvTotalPercentage?.setText(String.format(Locale.US, "% .02f", ProgressState.cachedLocaleTimeMillis) + "/" + String.format(
                            Locale.US,
                            "% .02f",
                            total
                        ))
                    progressBarTotal?.setProgress(
                        if (ProgressState.cachedLocaleTimeMillis == null) 0 else AppContextProvider.toProgress(
                            ProgressState.cachedLocaleTimeMillis!!
                        )
                    )
                } catch (e: Exception) {
                    // Each value's block has its own catch, so a label that cannot be split or
                    // parsed only skips that one value, and the later blocks still run.
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            if (ProgressState.cachedDurationMillis != null) {
                try {
                    // Same as the total row, but for the current bar: the progress half is
                    // replaced and the max half is kept.
                    val split = tvCurrentPercentage?.getText()?.let {
                        StringUtils.split(
                            it,
                            arrayOf("/"),
                            6
                        )
                    }
                    val total =
                        (split?.get(1) as String?)?.toFloat()
                    tvCurrentPercentage?.setText(String.format(Locale.US, "% .02f", ProgressState.cachedDurationMillis)
                            + "/"
                            + String.format(Locale.US, "% .02f", total))
                    progressBarCurrent?.setProgress(
                        if (ProgressState.cachedDurationMillis == null) 0 else AppContextProvider.toProgress(
                            ProgressState.cachedDurationMillis!!
                        )
                    )
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            if (ProgressState.cachedSizeMillis != null) {
                try {
                    // Here the progress half, index 0, is kept and the max half is replaced, the
                    // reverse of the progress block above.
                    val split = tvTotalPercentage?.getText()?.let { StringUtils.split(it, arrayOf("/"), 6) }
                    val locale = (split?.get(0) as String?)?.toFloat()
                    tvTotalPercentage?.setText(
                        String.format(Locale.US, "% .02f", locale) + "/" + String.format(
                            Locale.US,
                            "% .02f",
                            ProgressState.cachedSizeMillis
                        )
                    )
                    // Only the bar's max changes here. Its progress was already set by the earlier
                    // block if a value was cached.
                    progressBarTotal?.setMax(
                        if (ProgressState.cachedSizeMillis == null) 0 else AppContextProvider.toProgress(
                            ProgressState.cachedSizeMillis!!
                        )
                    )
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            // The last value exits early instead of wrapping in an if, so nothing after it depends
            // on cachedOffsetMillis.
            if (ProgressState.cachedOffsetMillis == null) return
            try {
                val split = tvCurrentPercentage?.getText()?.let {
                    StringUtils.split(
                        it,
                        arrayOf("/"), 6
                    )
                }
                val locale =
                    (split?.get(0) as String?)?.toFloat()
                // Keeps the current bar's progress half and writes the new max after the "/".
                tvCurrentPercentage?.setText(String.format(Locale.US, "% .02f", locale) + "/" + String.format(
                        Locale.US,
                        "% .02f",
                        ProgressState.cachedOffsetMillis
                    ))
                progressBarCurrent?.setMax(
                    if (ProgressState.cachedOffsetMillis == null) 0 else AppContextProvider.toProgress(
                        ProgressState.cachedOffsetMillis!!
                    )
                )
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } catch (e: Exception) {
            // This outer catch covers view lookup and visibility setup. A failure there leaves
            // every later view unset for this view instance, and the error is both recorded and
            // printed.
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }
}
