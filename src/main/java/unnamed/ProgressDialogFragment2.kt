/*
 * Shows a non-cancelable progress dialog with a title, a message, two determinate bars, a spinner
 * and a cancel button, all driven by stored fields. The show, update and dismiss entry points do
 * not touch views directly. They enqueue work on taskQueue, where state is first written to the
 * fields and then pushed to the views by updateViews. Views are looked up in onViewCreated, and
 * every view write goes through a nullable reference, so updates queued before the view exists
 * only change the fields. Those updates appear once onViewCreated or onResume calls updateViews,
 * and onDestroy queues reset so that state is cleared for a later show.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield

class ProgressDialogFragment2 : StackableDialogFragment() {
    // Every UI operation of this dialog is serialized on the main thread
    private val taskQueue: TaskQueue = TaskQueue(Dispatchers.Main)

    /**
     * isAttached and isShown are written only from queued tasks in the lifecycle callbacks, so
     * they follow the order of the queue rather than the moment the callback ran.
     */
    private var isAttached: Boolean = false
    private var isShown: Boolean = false

    private var tvWarning: TextView? = null
    private var tvTitle: TextView? = null
    private var tvMsg: TextView? = null
    private var tvSpeed: TextView? = null
    private var btnCancel: TextView? = null
    private var circularProgressBar: ProgressBar? = null
    private var tvTotalPercentage: TextView? = null
    private var tvCurrentPercentage: TextView? = null
    private var progressBarTotal: ProgressBar? = null
    private var progressBarCurrent: ProgressBar? = null
    private var layoutTotalProgress: LinearLayout? = null
    private var layoutCurrentProgress: LinearLayout? = null

    /**
     * These hold the last value given for each bar part, and null means that part was never set.
     * updateViews hides a bar only when both its value and its max are null.
     */
    private var totalProgressValue: Float? = null
    private var totalProgressMax: Float? = null
    private var currentProgressValue: Float? = null
    private var currentProgressMax: Float? = null
    private var titleText: String? = null
    private var messageText: String? = null
    /**
     * The cancel button calls this with the clicked view, and when it is null updateViews hides
     * the button.
     */
    var cancelAction: ((View) -> Unit)? = null

    // Percentage texts have the form "value/max"; each part is kept when only the other one changes
    private fun applyProgress(
        totalValue: Float?,
        totalMax: Float?,
        currentValue: Float?,
        currentMax: Float?
    ) {
        // The value is stored before any formatting, so updateViews can reapply it even if the
        // text update below throws.
        if (totalValue != null) {
            totalProgressValue = totalValue
            try {
                // The max is read back from the second part of the text and falls back to 100 when
                // the view is absent. For example, the text " 10.00/ 200.00" with totalValue 42.5
                // gives " 42.50/ 200.00" and progress 43. A text with no slash makes get(1) throw,
                // which is recorded and leaves the bar unchanged.
                val max = tvTotalPercentage?.text?.split("/")?.get(1)?.toFloat() ?: 100f
                tvTotalPercentage?.text = String.format(Locale.US, "% .02f", totalValue) + "/" +
                    String.format(Locale.US, "% .02f", max)
                progressBarTotal?.progress = totalValue.roundToInt()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        if (totalMax != null) {
            totalProgressMax = totalMax
            try {
                // The value part of the text is kept, falling back to 0.0 when the view is absent.
                // It is typed Any because the two branches are Float and Double, and %f accepts
                // both.
                val value: Any = tvTotalPercentage?.text?.split("/")?.get(0)?.toFloat() ?: 0.0
                tvTotalPercentage?.text = String.format(Locale.US, "% .02f", value) + "/" +
                    String.format(Locale.US, "% .02f", totalMax)
                // The bar max is truncated, so 99.6 becomes 99.
                progressBarTotal?.max = totalMax.toInt()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        // The current bar follows the same read-back and fallback rules as the total bar above.
        if (currentValue != null) {
            currentProgressValue = currentValue
            try {
                val max = tvCurrentPercentage?.text?.split("/")?.get(1)?.toFloat() ?: 100f
                tvCurrentPercentage?.text = String.format(Locale.US, "% .02f", currentValue) + "/" +
                    String.format(Locale.US, "% .02f", max)
                progressBarCurrent?.progress = currentValue.roundToInt()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        if (currentMax != null) {
            currentProgressMax = currentMax
            try {
                val value: Any = tvCurrentPercentage?.text?.split("/")?.get(0)?.toFloat() ?: 0.0
                tvCurrentPercentage?.text = String.format(Locale.US, "% .02f", value) + "/" +
                    String.format(Locale.US, "% .02f", currentMax)
                progressBarCurrent?.max = currentMax.toInt()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Queues one task that overwrites the title and message (null hides them), merges only the
     * non-null progress arguments and refreshes the views. cancelAction defaults to the value held
     * at call time, so leaving it out keeps the button, while passing null removes it.
     */
    fun showAsync(
        title: String?,
        message: String?,
        totalProgressValue: Float? = null,
        totalProgressMax: Float? = null,
        currentProgressValue: Float? = null,
        currentProgressMax: Float? = null,
        timeOutInMillis: Long? = null,
        cancelAction: ((View) -> Unit)? = this.cancelAction
    ) {
        taskQueue.enqueue {
            titleText = title
            messageText = message
            this@ProgressDialogFragment2.cancelAction = cancelAction
            applyProgress(totalProgressValue, totalProgressMax, currentProgressValue, currentProgressMax)
            updateViews()
            // With a timeout the task suspends for that many milliseconds and then calls dismiss,
            // which queues the dismissal as a separate task.
            if (timeOutInMillis != null) {
                delay(timeOutInMillis)
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.progress_dialog

    /**
     * The dismissal is queued, so it runs after the updates enqueued before it.
     */
    override fun dismiss() {
        taskQueue.enqueue {
            // After the state has been saved, a plain dismiss would throw from its fragment
            // transaction, so the state-loss variant is used in that case.
            if (isStateSaved) {
                super.dismissAllowingStateLoss()
            } else {
                super.dismiss()
            }
        }
    }

    fun setTexts(title: String?, message: String?) = showAsync(title, message)

    fun update(title: String?, message: String?) = showAsync(title, message)

    /** A write's progress: the cancel button shows only with onCancel. */
    fun update(
        title: String?, message: String?, total: Float?, totalMax: Float?, current: Float?, currentMax: Float?,
        speed: Long?, onCancel: (() -> Unit)? = null
    ) = showAsync(title, message, total, totalMax, current, currentMax, cancelAction = onCancel?.let { { _: View -> it() } })

    fun showDialog(manager: FragmentManager, tag: String?) = show(manager, tag)

    fun dismissDialog() = dismiss()

    fun updateTexts(title: String?, message: String?) = showAsync(title, message)

    /** Shown on the activity's fragment manager with a message. */
    fun show(activity: FragmentActivity, message: String) {
        // The message task is queued ahead of the show task, so the stored message is already in
        // place when onViewCreated refreshes the views.
        showAsync(null, message)
        show(activity.supportFragmentManager, null)
    }

    /** Dismissed a moment later, after the updates queued before. */
    fun dismissAfterDelay() = showAsync(titleText, messageText, timeOutInMillis = 300L)

    /**
     * isAdded is read at call time, not when the queued dismissal runs.
     */
    fun dismissSafely() {
        if (isAdded) dismiss()
    }

    /**
     * Returns Unit once the fragment is no longer added, or null if it is still added after 3000
     * ms. yield lets other coroutines on the caller's dispatcher run between checks.
     */
    suspend fun dismissSuspending(): Unit? {
        dismiss()
        return withTimeoutOrNull(3000.milliseconds) {
            while (isAdded) yield()
        }
    }

    /**
     * Any lookup yields null if the layout lacks that id. The fields are nullable and all later
     * writes use safe calls, so a missing view only skips its own updates.
     */
    fun bindViews(view: View) {
        tvWarning = view.findViewById(R.id.tv_warning)
        tvTitle = view.findViewById(R.id.tv_title)
        tvMsg = view.findViewById(R.id.tv_msg)
        tvSpeed = view.findViewById(R.id.tv_speed)
        tvTotalPercentage = view.findViewById(R.id.tv_total_percentage)
        tvCurrentPercentage = view.findViewById(R.id.tv_current_percentage)
        circularProgressBar = view.findViewById(R.id.circularProgressBar)
        progressBarTotal = view.findViewById(R.id.progressBarTotalV)
        progressBarCurrent = view.findViewById(R.id.progressBarCurrentV)
        btnCancel = view.findViewById(R.id.btn_cancel)
        layoutTotalProgress = view.findViewById(R.id.layout_total_progress)
        layoutCurrentProgress = view.findViewById(R.id.layout_current_progress)
    }

    /**
     * Puts both bars back to 0 of 100 and clears all stored state, so a later show starts with
     * only the spinner. The percentage texts are not reset here.
     */
    fun reset() {
        progressBarTotal?.progress = 0
        progressBarTotal?.max = 100
        progressBarCurrent?.progress = 0
        progressBarCurrent?.max = 100
        titleText = null
        messageText = null
        totalProgressValue = null
        totalProgressMax = null
        currentProgressValue = null
        currentProgressMax = null
        cancelAction = null
    }

    /**
     * Returns Unit once the fragment is resumed, or null after 3000 ms. show only queues the
     * showNow call, so the loop waits for that task to run.
     */
    suspend fun showSuspending(manager: FragmentManager, tag: String?): Unit? {
        show(manager, tag)
        return withTimeoutOrNull(3000.milliseconds) {
            while (!isResumed) yield()
        }
    }

    /**
     * Reapplies the stored current value and max to the text and the bar. Here the max is rounded
     * rather than truncated, so 99.6 becomes 100.
     */
    fun updateCurrentProgress() {
        if (currentProgressValue != null) {
            try {
                val max = tvCurrentPercentage?.text?.split("/")?.get(1)?.toFloat()
                tvCurrentPercentage?.text = String.format(Locale.US, "% .02f", currentProgressValue) + "/" +
                    String.format(Locale.US, "% .02f", max)
                progressBarCurrent?.progress = currentProgressValue?.roundToInt() ?: 0
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        if (currentProgressMax != null) {
            try {
                val value = tvCurrentPercentage?.text?.split("/")?.get(0)?.toFloat()
                tvCurrentPercentage?.text = String.format(Locale.US, "% .02f", value) + "/" +
                    String.format(Locale.US, "% .02f", currentProgressMax)
                progressBarCurrent?.max = currentProgressMax?.roundToInt() ?: 0
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * The flag write is queued before super.onAttach runs, but it takes effect only when the queue
     * reaches it.
     */
    override fun onAttach(context: Context) {
        taskQueue.enqueue {
            isAttached = true
        }
        super.onAttach(context)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        taskQueue.enqueue {
            isShown = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The title feature has to be requested before the dialog's content is set, which is why it is
     * done at creation. The transparent drawable replaces the window's default background.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * reset is queued after super.onDestroy, so it runs after any tasks that were already waiting.
     */
    override fun onDestroy() {
        super.onDestroy()
        taskQueue.enqueue {
            reset()
        }
    }

    override fun onDetach() {
        super.onDetach()
        taskQueue.enqueue {
            isAttached = false
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        taskQueue.enqueue {
            isShown = false
        }
    }

    /**
     * Views are refreshed on every resume, so state changed while the fragment was paused appears.
     */
    override fun onResume() {
        super.onResume()
        taskQueue.enqueue {
            isShown = true
            updateViews()
        }
    }

    /**
     * Setting isCancelable to false blocks cancelling by back press or outside touch, leaving the
     * cancel button or dismiss to end the dialog. A failure while binding is recorded and does not
     * skip the superclass call.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            isCancelable = false
            bindViews(view)
            updateViews()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    fun updateTotalProgress() {
        if (totalProgressValue != null) {
            try {
                val max = tvTotalPercentage?.text?.split("/")?.get(1)?.toFloat()
                tvTotalPercentage?.text = String.format(Locale.US, "% .02f", totalProgressValue) + "/" +
                    String.format(Locale.US, "% .02f", max)
                progressBarTotal?.progress = totalProgressValue?.roundToInt() ?: 0
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        if (totalProgressMax != null) {
            try {
                val value = tvTotalPercentage?.text?.split("/")?.get(0)?.toFloat()
                tvTotalPercentage?.text = String.format(Locale.US, "% .02f", value) + "/" +
                    String.format(Locale.US, "% .02f", totalProgressMax)
                progressBarTotal?.max = totalProgressMax?.roundToInt() ?: 0
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Visibility is set from the stored fields alone. For example, with only currentProgressMax
     * set, the current bar shows while the total bar and the spinner are hidden.
     */
    fun updateViews() {
        layoutTotalProgress?.visibility =
            if (totalProgressValue == null && totalProgressMax == null) View.GONE else View.VISIBLE
        layoutCurrentProgress?.visibility =
            if (currentProgressValue == null && currentProgressMax == null) View.GONE else View.VISIBLE
        // The spinner is shown only while no determinate progress is known
        circularProgressBar?.visibility =
            if (totalProgressValue == null && totalProgressMax == null &&
                currentProgressValue == null && currentProgressMax == null
            ) View.VISIBLE else View.GONE
        // The speed text is always hidden.
        tvSpeed?.visibility = View.GONE
        if (cancelAction == null) {
            btnCancel?.visibility = View.GONE
        } else {
            btnCancel?.visibility = View.VISIBLE
            // The listener reads cancelAction at click time, so whichever action is current when
            // the button is pressed is the one that runs.
            btnCancel?.setOnClickListener { cancelAction?.invoke(it) }
        }
        if (titleText != null) {
            tvTitle?.visibility = View.VISIBLE
            tvTitle?.text = titleText
        } else {
            tvTitle?.visibility = View.GONE
        }
        if (messageText != null) {
            tvMsg?.visibility = View.VISIBLE
            tvMsg?.text = messageText
        } else {
            tvMsg?.visibility = View.GONE
        }
        try {
            updateTotalProgress()
            updateCurrentProgress()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /** Set once FileOperationCoroutine has shown this dialog, which it does only once. */
    @JvmField @Volatile var isCanceled = false

    /**
     * showNow commits the fragment transaction immediately instead of posting it, so the fragment
     * is added by the time this queued task ends.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        taskQueue.enqueue {
            super.showNow(manager, tag)
        }
    }
}
