package unnamed

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.torbera.commons.MyApplication
import com.torbera.commons.MyMainActivity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.google.gson.Gson
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The app's texts, its (encrypted) preferences and its message dialogs, reached under several
 * names. A dialog's button action is a suspend action (a suspend lambda, or a SuspendLambda
 * subclass taking a Continuation) or a plain () -> Unit; it runs on the main thread.
 */
object DialogHelper {
    @JvmField
    val instance = this

    @JvmField
    val prefs: SharedPreferences = EncryptedSharedPreferences(MyApplication.current, "", "")

    @JvmField
    val preferences: SharedPreferences = prefs

    @JvmField
    val currentDialog = AtomicReference<AlertDialog?>()

    @JvmField
    val hintShown = AtomicBoolean(false)

    @JvmStatic
    fun getString(id: Int): String = MyApplication.current.getString(id)

    @JvmStatic
    fun text(id: Int): String = getString(id)

    @JvmStatic
    fun string(id: Int): String = getString(id)

    @JvmStatic
    fun getStringRes(id: Int): String = getString(id)

    @JvmStatic
    fun format(id: Int, vararg args: Any?): String = MyApplication.current.getString(id, *args)

    @JvmStatic
    fun getFormattedString(id: Int, vararg args: Any?): String = format(id, *args)

    @JvmStatic
    fun formatSize(size: Long?): String = Formatter.formatFileSize(MyApplication.current, size ?: 0L)

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true

    @JvmStatic
    fun isConnected(context: Context): Boolean = isNetworkAvailable(context)

    /** The Play in-app review works only for an install from the Play Store. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isEligible(context: Context): Boolean =
        context.packageManager.getInstallerPackageName(context.packageName) == "com.android.vending"

    /** flags: the callers' mask of the arguments they left out; the nulls already say it. */
    @JvmStatic
    @JvmOverloads
    fun showDialog(
        title: String?,
        message: String?,
        positive: String?,
        negative: String? = null,
        positiveAction: Any? = null,
        negativeAction: Any? = null,
        flags: Int = 0
    ) {
        Handler(Looper.getMainLooper()).post {
            val activity = MyMainActivity.current ?: return@post
            if (activity.isFinishing || activity.isDestroyed) return@post
            val builder = AlertDialog.Builder(activity, StyleRes.MyDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive) { _, _ -> runAction(positiveAction) }
            if (negative != null) builder.setNegativeButton(negative) { _, _ -> runAction(negativeAction) }
            val dialog = builder.show()
            showDialog(dialog)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun show(
        title: String?, message: String?, positive: String?, negative: String? = null,
        positiveAction: Any? = null, negativeAction: Any? = null, flags: Int = 0
    ) = showDialog(title, message, positive, negative, positiveAction, negativeAction, flags)

    @JvmStatic
    @JvmOverloads
    fun showMessage(
        title: String?, message: String?, positive: String?, negative: String? = null,
        positiveAction: Any? = null, negativeAction: Any? = null, flags: Int = 0
    ) = showDialog(title, message, positive, negative, positiveAction, negativeAction, flags)

    @JvmStatic
    @JvmOverloads
    fun showMessageDialog(
        title: String?, message: String?, positive: String?, negative: String? = null,
        positiveAction: Any? = null, negativeAction: Any? = null, flags: Int = 0
    ) = showDialog(title, message, positive, negative, positiveAction, negativeAction, flags)

    /** Purchases are offered once the billing client has been started. */
    fun isPurchaseAllowed(context: Context) = BillingState.isClientStarted

    /** Asks whether a parent approves the purchase: positive goes on, negative declines. */
    fun showApprovalRequestDialog(onApprove: Function0<*>, onDecline: Function0<*>) = showDialog(
        getString(StringResources.parental_verification), getString(StringResources.pending_approval_message),
        getString(StringResources.ok), getString(StringResources.cancel), onApprove, onDecline
    )

    /** The parental gate's confirmation: positive runs the gate, negative gives up. */
    fun showConfirmDialog(onConfirm: Function0<*>, onCancel: Function0<*>) = showDialog(
        getString(StringResources.parental_verification), getString(StringResources.parental_gate_question),
        getString(StringResources.ok), getString(StringResources.cancel), onConfirm, onCancel
    )

    /** Keeps a shown dialog as the current one and styles it. */
    @JvmStatic
    fun showDialog(dialog: AlertDialog) {
        currentDialog.set(dialog)
        dialog.setOnDismissListener { currentDialog.compareAndSet(dialog, null) }
        applyStyle(dialog)
    }

    /** The buttons of a shown dialog take the app's title colour. */
    @JvmStatic
    fun applyStyle(dialog: AlertDialog) {
        val color = ContextCompat.getColor(dialog.context, ColorRes.miniTitle)
        for (which in intArrayOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)) {
            dialog.getButton(which)?.setTextColor(color)
        }
    }

    @JvmStatic
    fun adjustDialog(dialog: AlertDialog) = applyStyle(dialog)

    /** Closes the message dialog that is up, unless it is the given one, so that one is in front. */
    @JvmStatic
    fun dismissDialog(dialog: android.app.Dialog?) {
        currentDialog.get()?.takeIf { it !== dialog }?.dismiss()
    }

    @JvmField
    val dialogHost = this

    /**
     * The document pickers: the task that gets the picked folder (a result holding its
     * DocumentFile) or file (a result holding its UriRandomAccessFile), and the access each pick
     * must allow ("rw", "r", or anything else for no check).
     */
    @JvmField @Volatile var pendingPickDirTask: (suspend (OperationResult) -> Unit)? = null
    @JvmField @Volatile var pickDirMode: String = "rw"
    @JvmField @Volatile var pendingFileTask: (suspend (OperationResult) -> Unit)? = null
    @JvmField @Volatile var fileAccessMode: String = "r"

    /** The picker callbacks under the names that SuspendTaskLambda and DeviceActionCoroutine use. */
    var directoryResultCallback by ::pendingPickDirTask
    var documentPickedCallback by ::pendingPickDirTask
    var fileResultCallback by ::pendingFileTask
    var filePickedCallback by ::pendingFileTask

    /** Opens the file picker; the file picked, with the given access, goes to task. */
    @JvmStatic
    fun post(mode: String, task: suspend (OperationResult) -> Unit) {
        pendingFileTask = task
        fileAccessMode = mode
        MyMainActivity.instance?.openDocument { code, intent ->
            MainScope().launch { FolderPickerResultHandler(code, intent, 1).handle() }
        }
    }

    /** The folder picker's result, for the task that pendingPickDirTask holds. */
    @JvmStatic
    fun onPickDirActivityResult(resultCode: Int, intent: Intent?) {
        MainScope().launch { FolderPickerResultHandler(resultCode, intent, 0).handle() }
    }

    /** Keeps the picker's grant on uri across restarts, for the access that the pick asked for. */
    @JvmStatic
    fun takeUriPermission(context: Context, intent: Intent, uri: Uri, tree: Boolean) {
        if (intent.flags and Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION == 0) return
        val mode = if (tree) pickDirMode else fileAccessMode
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
            (if (mode == "rw") Intent.FLAG_GRANT_WRITE_URI_PERMISSION else 0)
        context.contentResolver.takePersistableUriPermission(uri, flags and intent.flags)
    }

    fun show(params: DialogParams) = showDialog(
        params.title, params.message, params.positive, params.negative, params.onPositive, params.onNegative
    )

    /** The purchases and their saved states, as BillingState last stored them. */
    @JvmStatic
    fun loadSavedPurchases(): ArrayList<Pair<Purchase, Int>> {
        val json = prefs.getString("savedPurchaseList", null) ?: return arrayListOf()
        val records = Gson().fromJson(json, Array<PurchaseRecord>::class.java) ?: return arrayListOf()
        return records.mapTo(ArrayList()) { it.purchase to it.state }
    }

    /** The purchases that the store reports now, each with its purchase state. */
    @JvmStatic
    suspend fun loadPurchases(): ArrayList<Pair<Purchase, Int>> {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        return BillingState.billingClient.queryPurchasesAsync(params).purchasesList.mapTo(ArrayList()) { it to it.purchaseState }
    }

    @Suppress("UNCHECKED_CAST")
    fun runAction(action: Any?) {
        when (action) {
            null -> {}
            is Function0<*> -> action.invoke()
            is Function1<*, *> -> MainScope().launch {
                (action as suspend () -> Any?).invoke()
            }
        }
    }
}

/** DialogHelper under the other names its callers use. */
typealias AppStrings = DialogHelper
typealias Utils = DialogHelper

/** A message dialog's texts and button actions. */
class DialogParams(
    val title: String?,
    val message: String?,
    val positive: String?,
    val negative: String?,
    val onPositive: (() -> Unit)?,
    val onNegative: (() -> Unit)?
)

/** One saved purchase and its state, as stored in the preferences. */
class PurchaseRecord(val purchase: Purchase, val state: Int)
