/*
 * Writes a boot image or a formatted file system to a connected USB drive and shows the outcome.
 * burn reads BurnSession.arguments and the image's flags to choose one write task. It runs that
 * task on Dispatchers.IO with a ProgressCallback that shares a Ref.BooleanRef cancel flag, then
 * passes the result through showResult to displayResult. onBurnFinished may start BurnRetry, which
 * runs burn again from a preference-stored attempt count. The other functions read a GPT header
 * from a block device, process billing purchases, show ads, and defer UI actions until the main
 * view is attached.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.appodeal.ads.Appodeal
import com.appodeal.ads.MrecView
import com.appodeal.ads.nativead.NativeAdViewContentStream
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.blockdevice.usb.UsbNativeCommunication
import com.torbera.commons.MyMainActivity
import com.torbera.data.Loader
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.rufus.MainActivity

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

/**
 * Checks that the files fit on the drive and in the app cache, then copies the ISO's files through
 * the cache. Every check fails with an OperationResult whose status is FAILED. Only the no-space
 * messages say whether the drive (usb_otg) or the cache side (device) is short.
 */
private suspend fun copyIsoFiles(
    imageInfo: BootImageInfo?,
    isoImage: ArchiveHandle?,
    arguments: BurnArguments,
    progressFragment: Fragment,
    cancelled: Ref.BooleanRef
): OperationResult {
    val failed = OperationStatus.FAILED
    if (imageInfo != null && isoImage != null) {
        // Sizes are taken from arguments.isoImage, not from the isoImage parameter, so an empty
        // ArchiveHandle passed in still counts the real image's files.
        val sizes = ArrayList<Long>()
        val image = arguments.isoImage
        if (image != null) {
            for (entry in image.entries()) {
                if (!entry.isDirectory) {
                    sizes.add(entry.size)
                }
            }
        }
        if (arguments.splitWim) {
            val windowsImage = arguments.isoImage
            if (windowsImage != null && windowsImage.find("/sources/install.wim") != null) {
                // A fixed reserve is added only when the WIM will be split and the image really
                // holds /sources/install.wim.
                sizes.add(IsoFileCopyTask.SPLIT_RESERVE)
            }
        }
        val requiredSize = SizeCalculator.requiredSize(sizes, imageInfo)
        if (requiredSize < imageInfo.timestamp) {
            return OperationResult(failed, message = Utils.getString(Strings.analyzing))
        }
        // The controller is checked before any space test, so an unplugged drive reports
        // device_removed rather than a space error.
        if (UsbPermissionHelper.getStateController() == null) {
            return OperationResult(failed, message = Utils.getString(Strings.device_removed))
        }
        // Keep 4 MiB of the drive free
        if (requiredSize >= UsbPermissionHelper.getStateTime() - 4194304L) {
            val message = Utils.getString(Strings.no_enough_space) + " ( " + Utils.getString(Strings.usb_otg) + " )"
            return OperationResult(failed, message = message)
        }
        // A required size of zero or less skips the cache test and reaches the device no-space
        // message below, as does too little free cache. For example, 3,221,225,472 bytes need at
        // least 3,326,083,072 bytes free in the cache.
        if (requiredSize > 0L) {
            // The files are staged in the cache directory, which needs 100 MiB of headroom
            if (ApplicationHolder.get().cacheDir.freeSpace >= 104857600L + requiredSize) {
                val callback = ProgressCallback(progressFragment, cancelled, 6)
                // Unlike the direct path in burn, which passes null, this path gives
                // IsoFileCopyTask the computed size as its first argument.
                return withContext(Dispatchers.IO,
                        IsoFileCopyTask(requiredSize, callback, arguments.partitionScheme, imageInfo, isoImage,
                                arguments.splitWim, arguments.quickFormat, null, arguments.fileSystemType))
            }
        }
        val message = Utils.getString(Strings.no_enough_space) + " ( " + Utils.getString(Strings.device) + " )"
        return OperationResult(failed, message = message)
    }
    return OperationResult(failed)
}

/**
 * Launches on a new MainScope and returns at once, so the caller never waits for the dialog and
 * the UI work runs on the main dispatcher.
 */
fun showResult(fragment: Fragment, result: OperationResult) {
    MainScope().launch { displayResult(fragment, result) }
}

/**
 * Returns whether Appodeal.show succeeded and gives false on any throwable. On success it hides
 * the native ad view and calls hideAd(512). On failure it calls hideAd(256) only while mrecView is
 * not visible.
 */
suspend fun showMrecAd(activity: MyMainActivity, mrecView: MrecView): Boolean {
    var shown = false
    try {
        AdsManager.initialize(true)
        val result = Appodeal.show(activity, 256)
        if (result) {
            // The !! makes a null nativeAdViewId throw, and the catch below turns that into false.
            val nativeView = activity.findViewById<NativeAdViewContentStream>(AdsManager.nativeAdViewId!!)
            if (nativeView != null) {
                nativeView.visibility = View.GONE
            }
            AdsManager.hideAd(512)
        } else if (mrecView.visibility != View.VISIBLE) {
            AdsManager.hideAd(256)
        }
        shown = result
    } catch (e: Throwable) {
    }
    return shown
}

suspend fun displayResult(fragment: Fragment, result: OperationResult) {
    // The dialog is dismissed for every status, but only SUCCESS and FAILED go on to show a
    // dialog; CANCELED ends here.
    if (fragment is ProgressDialogFragment2) {
        fragment.dismissDialog()
    }
    val status = result.status
    if (status == OperationStatus.SUCCESS) {
        val emojis = arrayListOf("\ud83d\ude00", "\ud83d\ude09", "\ud83d\ude0a", "\ud83d\ude18")
        // One of the four strings is picked at random to end the success message.
        val index = emojis.indices.random()
        Utils.showDialog(Utils.getString(Strings.success),
                Utils.getString(Strings.operation_completed_successfully) + " " + emojis[index],
                Utils.getString(Strings.ok), positiveAction = SuccessDialogAction(1, null, 1))
    } else if (status == OperationStatus.FAILED) {
        // Here a null connection value counts as removed. burn's first check treats null as
        // connected.
        if (UsbPermissionHelper.connectedLiveData.value != true) {
            result.message = Utils.getString(Strings.device_removed)
        }
        // A null error text is replaced by the unknown_error string.
        val errorText = result.errorText()
        Utils.showDialog(Utils.getString(Strings.error),
                Utils.getString(Strings.an_error_happened) + "\n" + (errorText ?: Utils.getString(Strings.unknown_error)),
                Utils.getString(Strings.ok))
    }
}

suspend fun burn(): OperationResult {
    val arguments = BurnSession.arguments
    // When there are no arguments, a new ProgressDialogFragment2 is used only so that the failure
    // can be shown.
    val progressFragment: Fragment = arguments?.progressFragment ?: ProgressDialogFragment2()
    val failed = OperationResult(OperationStatus.FAILED)
    try {
        // Only an explicit false counts as removed here; null goes on to the argument check.
        if (UsbPermissionHelper.connectedLiveData.value == false) {
            failed.message = Utils.getString(Strings.device_removed)
            showResult(progressFragment, failed)
            return failed
        }
        if (arguments == null) {
            failed.message = "Null Arguments"
            showResult(progressFragment, failed)
            return failed
        }
        // The same flag is shared with every ProgressCallback below, so a cancel from the progress
        // UI can be read after the task returns.
        val cancelled = Ref.BooleanRef()
        val imageInfo = arguments.imageInfo
        // MS-DOS (isDefault) and FreeDOS (loaded) have no image: the copy of an empty one formats
        // the drive and writes their files.
        val isoImage = arguments.isoImage ?: if (imageInfo?.isDefault == true || imageInfo?.loaded == true) ArchiveHandle() else null
        when (progressFragment) {
            is ProgressDialogFragment -> progressFragment.reset()
            is ProgressDialogFragment2 -> progressFragment.reset()
        }
        updateISOProgress(progressFragment, cancelled, mapOf("title" to Utils.getString(Strings.loading)))
        var result: OperationResult
        // The branches are tried in order: format only, UDIF, Mac partition map, raw mode, then
        // file copy. In raw mode, hasEntries wins over hasPatch, and other images are written raw.
        if (arguments.formatOnly) {
            updateISOProgress(progressFragment, cancelled, mapOf(
                    "title" to Utils.getString(Strings.please_wait),
                    "fileName" to Utils.getString(Strings.formatting),
                    "cancelable" to false))
            result = DeviceFormatter.format(ApplicationHolder.get(), UsbPermissionHelper.getStateController()!!,
                    arguments.partitionScheme, arguments.fileSystemType, "", true, arguments.quickFormat)
        } else if (imageInfo != null && imageInfo.hasUpdate) {
            // A UDIF (.dmg) image (hasUpdate) is checked before an image with a Mac partition map
            // (hasSdk), so an image flagged with both takes this path.
            result = withContext(Dispatchers.IO,
                    SpecialImageWriteTask(ProgressCallback(progressFragment, cancelled, 0), null, 1))
        } else if (imageInfo != null && imageInfo.hasSdk) {
            result = withContext(Dispatchers.IO,
                    SpecialImageWriteTask(ProgressCallback(progressFragment, cancelled, 1), null, 0))
        } else if (arguments.rawMode) {
            if (imageInfo != null && imageInfo.hasEntries) {
                // Unlike the other raw branches, a missing imageSource throws here, and the catch
                // below turns it into a FAILED result.
                val source = arguments.imageSource!!
                result = withContext(Dispatchers.IO,
                        HybridImageWriteTask(ProgressCallback(progressFragment, cancelled, 2), source, null))
            } else if (imageInfo != null && imageInfo.hasPatch && (!imageInfo.hasWininst() || imageInfo.hasEfi)) {
                val source = arguments.imageSource
                if (source == null) {
                    // A missing source gives FAILED with no message, so displayResult shows
                    // unknown_error unless the drive was also removed.
                    result = OperationResult(OperationStatus.FAILED)
                } else {
                    val windowsImage = imageInfo.hasWininst()
                    result = withContext(Dispatchers.IO,
                            BootableImageWriteTask(ProgressCallback(progressFragment, cancelled, 3), windowsImage,
                                    source, null))
                }
            } else {
                val source = arguments.imageSource
                if (source == null) {
                    result = OperationResult(OperationStatus.FAILED)
                } else {
                    result = withContext(Dispatchers.IO,
                            RawImageWriteTask(ProgressCallback(progressFragment, cancelled, 4), source, null))
                }
            }
        } else if (imageInfo == null || isoImage == null) {
            result = OperationResult(OperationStatus.FAILED)
        } else if (arguments.copyViaCache) {
            result = copyIsoFiles(imageInfo, isoImage, arguments, progressFragment, cancelled)
        } else {
            result = withContext(Dispatchers.IO,
                    IsoFileCopyTask(null, ProgressCallback(progressFragment, cancelled, 5), arguments.partitionScheme,
                            imageInfo, isoImage, arguments.splitWim, arguments.quickFormat, null, arguments.fileSystemType))
        }
        // Either the shared flag or a CANCELED status from the task turns the result into a fresh
        // CANCELED, which drops any message.
        if (!cancelled.element && result.status != OperationStatus.CANCELED) {
            showResult(progressFragment, result)
        } else {
            showResult(progressFragment, OperationResult(OperationStatus.CANCELED))
            result = OperationResult(OperationStatus.CANCELED)
        }
        return result
    } catch (e: Exception) {
        // Coroutine cancellation is rethrown so the caller's scope sees it, instead of showing it
        // as a failed burn.
        if (e is CancellationException) throw e
        e.printStackTrace()
        // A CancelledOperationException is still shown as a failure with its message, but it is
        // not sent to Crashlytics.
        if (e !is CancelledOperationException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        val error = OperationResult(OperationStatus.FAILED, message = e.message)
        showResult(progressFragment, error)
        return error
    }
}

/**
 * Returns the first header that readGptHeader yields from LBA 1, then the backup LBA, then the
 * last sector. Any throwable outside the backup read gives null.
 */
suspend fun findGptHeader(device: BlockDevice): GptTable? {
    try {
        val state = ChunkState(0)
        // -1 marks that no backup location is known. If the primary read leaves it there, the
        // backup read is skipped.
        state.value = -1L
        // Reads the first 512 bytes. If ByteCodec.parse gives null, the MBR check is skipped and
        // the GPT reads go ahead.
        val mbr = withContext(Dispatchers.IO) { ByteCodec.parse(device, ByteArray(512).also { device.read(0L, it, 512) }) }
        if (mbr != null) {
            // Only a protective or hybrid MBR may precede a GPT
            for (partition in mbr.partitions) {
                val type = partition.type
                // Without a protective entry, a single entry of any other type rules out a GPT, and
                // the function returns null without reading any header.
                if (type != DiskLabelType.EFI_GPT && type != DiskLabelType.EFI_SYSTEM &&
                        mbr.partitions.none { it.type == DiskLabelType.EFI_GPT }) {
                    return null
                }
            }
        }
        var header = withContext(Dispatchers.IO) { readGptHeader(device, 1L, state) }
        if (header != null) {
            return header
        }
        val backupLba = state.value
        header = if (backupLba == -1L) {
            null
        } else {
            // A failing backup read only moves on to the last-sector read instead of ending the
            // search.
            try {
                withContext(Dispatchers.IO) { readGptHeader(device, backupLba, state) }
            } catch (e: Throwable) {
                null
            }
        }
        if (header != null) {
            return header
        }
        // Fall back to the last sector of the device
        val lastSector = device.sectorCount() - 1L
        return withContext(Dispatchers.IO) { readGptHeader(device, lastSector, state) }
    } catch (e: Throwable) {
        e.printStackTrace()
        return null
    }
}

suspend fun handlePurchaseList(purchases: List<Purchase>) {
    // Only PURCHASED entries are processed, in list order, one after another; pending ones are
    // ignored.
    for (purchase in purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
        BillingManager.processPurchase(purchase)
    }
}

suspend fun retryBillingConnection(callback: suspend (Boolean) -> Unit, result: BillingResult) {
    // The count is raised before the limit check and is held in BillingManager, so it carries
    // across calls. Once it reaches 5, the callback gets false and no reconnect is made.
    BillingManager.retryCount++
    BillingManager.billingClient.endConnection()
    if (BillingManager.retryCount >= 5) {
        callback(false)
        return
    }
    // Waits one second before reconnecting. The debug message is logged only when a reconnect is
    // made.
    delay(1000.milliseconds)
    BillingManager.connect(callback)
    Log.e("IAP", "onBillingSetupFinished: " + result.debugMessage)
}

suspend fun handlePurchasesResult(result: PurchasesResult) {
    for (purchase in result.purchasesList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
        BillingManager.processPurchase(purchase)
    }
}

suspend fun handlePendingPurchases(pairs: ArrayList<Pair<Any?, Purchase>>) {
    // Every pair's purchase is processed whatever its state, and the first element is never read.
    for (pair in pairs) {
        BillingManager.processPurchase(pair.second)
    }
}

suspend fun showPurchaseVerification(activity: MyMainActivity, dialog: ProgressDialogFragment2) {
    // Nothing is shown for a finishing or destroyed activity, and any exception from updating or
    // showing the dialog is swallowed.
    if (!activity.isFinishing && !activity.isDestroyed) {
        try {
            dialog.update(Utils.getString(Strings.verifying), Utils.getString(Strings.verifying_purchase_please_wait))
            dialog.showDialog(activity.supportFragmentManager, null)
        } catch (e: Exception) {
        }
    }
}

suspend fun onBurnFinished(controller: BurnController, result: OperationResult) {
    // The in-progress flag is cleared before any retry starts.
    controller.uiState.inProgress.value = false
    val status = result.status
    if (status == OperationStatus.FAILED || status == OperationStatus.CANCELED) {
        val attempt = Utils.prefs.getInt(BurnRetry.attemptKey, 0)
        // Only attempts 1 and 2 retry. A missing key reads as 0 and does not retry, nor does 3 or
        // more.
        if (attempt in 1 until 3) {
            BurnRetry.retry(attempt)
        }
    }
    // The key is removed after every burn, even right after a retry was started.
    val editor = Utils.prefs.edit()
    editor.remove(BurnRetry.attemptKey)
    editor.apply()
}

/**
 * Runs the block in the current coroutine with scope as its receiver; no new coroutine is
 * launched.
 */
suspend fun runBlockInScope(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) {
    scope.block()
}

suspend fun runWhenMainViewReady(activity: MainActivity, action: () -> Unit) {
    try {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Reading mainView may throw; that counts the same as an unattached view.
        val view = runCatching { activity.mainView }.getOrNull()
        if (view == null || !view.isAttachedToWindow) {
            // Waits at most 10 seconds. On timeout it gives null and carries on, and the
            // attachment check below still guards the action.
            withTimeoutOrNull(10000.milliseconds, ViewReadyWait(2, null, 27))
        }
        // On the main thread the action runs at once. Otherwise MainThreadTask repeats the same
        // check after posting to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (activity.mainView.isAttachedToWindow && activity.mainView.parent != null) {
                action()
            }
        } else {
            Handler(Looper.getMainLooper()).post(MainThreadTask(10, activity, action))
        }
    } catch (e: Throwable) {
    }
}

suspend fun emitValue(collector: FlowCollector<Any?>, value: Any?) {
    collector.emit(value)
}

/**
 * Passes the EditText's current text to the callback as a plain String.
 */
suspend fun submitText(callback: suspend (String) -> Unit, editText: EditText) {
    callback(editText.text.toString())
}

/** Waits until the main activity's view is attached to its window. */
class ViewReadyWait(val arg: Any?, val continuation: Any?, val kind: Int) : suspend (CoroutineScope) -> Unit {
    /**
     * Polls every 100 ms and returns only when MyMainActivity.current is a MainActivity whose
     * mainView is attached. It does not look at the activity given to runWhenMainViewReady, and
     * otherwise it runs until its caller's timeout cancels it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            val activity = MyMainActivity.current as? MainActivity
            val view = activity?.let { runCatching { it.mainView }.getOrNull() }
            if (view != null && view.isAttachedToWindow) return
            delay(100.milliseconds)
        }
    }
}

/** Runs action on the main thread if the activity's view is still attached and has a parent. */
class MainThreadTask(val kind: Int, val activity: MainActivity, val action: () -> Unit) : Runnable {
    override fun run() {
        // The check is made when the posted task runs, so a view detached between posting and
        // running skips the action.
        if (activity.mainView.isAttachedToWindow && activity.mainView.parent != null) {
            action()
        }
    }
}

/** A failed or cancelled burn run again with the same arguments. */
object BurnRetry {
    /**
     * Preference key for the retry attempt count. onBurnFinished reads it with a default of 0 and
     * removes it after every burn.
     */
    const val attemptKey = "burn_retry_attempt"

    fun retry(attempt: Int) {
        // burn runs again on a new IO scope that is not tied to any lifecycle. It reads
        // BurnSession.arguments as they stand when it starts.
        CoroutineScope(Dispatchers.IO).launch { burn() }
    }
}
