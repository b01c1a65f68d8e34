/*
 * Finds attached USB mass-storage drives, gets USB permission for one, opens it, and releases it
 * again on eject or unplug. Broadcasts reach onReceive through usbReceiver. A permission reply
 * goes to permissionCallback, an attach can start startScan, and a detach can release the
 * connected drive or cancel the scan. startScan runs runUsbFlow on an IO job: drives are listed by
 * selectEntries, picked with chooseDevice, granted via requestPermissionIfNeeded and opened in
 * awaitPermissionDialog. The object's atomic fields are shared by every path, and progressDialog
 * must be assigned before any flow runs.
 */
package unnamed

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.torbera.commons.MyApplication
import com.torbera.commons.MyMainActivity
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object UsbPermissionHelper {
    val TAG = UsbPermissionHelper::class.java.name
    /**
     * From Android 12 a PendingIntent must declare mutability; a mutable one lets UsbManager add
     * the device and grant extras to the reply broadcast.
     */
    private val pendingIntentFlags =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_MUTABLE
        else 0
    /**
     * True only while selectEntries is listing drives; startScan starts nothing while it is set.
     */
    @JvmField
    val scanning = AtomicBoolean(false)
    /**
     * Set by showAlertDialog; while true, requestPermission and runUsbFlow dismiss whatever
     * AlertDialog dialogRef holds.
     */
    val dialogShowing = AtomicBoolean(false)
    val dialogRef = AtomicReference<Any?>(null)
    /**
     * Holds the chooser dialog while it is open. As the permissionState argument of runUsbFlow it
     * later receives the opened BlockDevice2.
     */
    @JvmField val lastResult = AtomicReference<Any?>(null)
    /**
     * The Job of the running startScan flow, typed Any? and cast back at each use.
     */
    val scanJob = AtomicReference<Any?>(null)
    /**
     * The drive runUsbFlow is setting up. It is cleared when that flow's job ends or the drive is
     * unplugged.
     */
    val pendingDevice = AtomicReference<Any?>(null)
    /**
     * The connected drive; null when none. updateDialogState clears it.
     */
    @JvmField val connectionState = AtomicReference<StorageInfoCollector?>(null)
    /**
     * Invoked under the object's lock for each permission reply. Set by requestPermissionIfNeeded
     * and cleared by resetAndWait.
     */
    var permissionCallback: UsbPermissionCallback? = null

    /**
     * The integer permission state passed through runUsbFlow: 0 idle, -1 request pending, other
     * negatives as in waitForPermission. Attach and detach are acted on only while it is 0, and
     * resetAndWait zeroes it after every flow.
     */
    val activeRequests = AtomicInteger(0)
    /**
     * Every flow path calls get() on this, so it has to be assigned before startScan runs, or the
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var progressDialog: AtomicReference<ProgressDialogFragment2>

    /**
     * Mirrors whether the connected drive's device reports itself connected; written only by
     * syncConnectedState.
     */
    @JvmField val connectedLiveData = MutableLiveData<Boolean>(false)

    /** Set once the USB receiver is registered and the first scan started (CleanupCoroutine 23). */
    @JvmField
    var pendingResult = false



    /**
     * startScan only launches a job, so this returns without waiting for the scan.
     */
    suspend fun refresh() = withContext(Dispatchers.IO) {
        refreshDevices()
    }
    @JvmField val handler = ObserverHolder(21)
    /**
     * Sends each received broadcast to the object's onReceive.
     */
    @JvmField val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@UsbPermissionHelper.onReceive(context, intent)
        }
    }

    /**
     * Does nothing while a drive is being set up or drives are being listed.
     */
    @JvmStatic fun startScan(application: MyApplication) {
        if (pendingDevice.get() == null && !scanning.get()) {
            // A leftover job is cancelled first; errors from cancel are ignored.
            if (scanJob.get() != null) {
                try {
                    (scanJob.get() as Job?)?.cancel()
                } catch (_: Throwable) {
                }
                scanJob.set(null)
            }
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            // Started lazily so the job is stored in scanJob before its body, and its finally
            // block, can run.
            val job = scope.launch(start = CoroutineStart.LAZY) {
                try {
                    runUsbFlow(application, pendingDevice, lastResult, activeRequests, true)
                } finally {
                    // Cleanup happens only if this job is still the registered one, or none is. If
                    // a newer startScan replaced it, the newer flow's state is left alone.
                    val self = coroutineContext[Job]
                    val current = scanJob.get()
                    if (current == null || current === self) {
                        pendingDevice.set(null)
                        scanJob.compareAndSet(self, null)
                        // NonCancellable lets the reset finish, including its suspending LiveData
                        // update, even when the job ended by cancellation, for example on detach.
                        withContext(NonCancellable) { resetAndWait(activeRequests) }
                    }
                }
            }
            scanJob.set(job)
            job.start()
        }
    }

    suspend fun updateDialog(usb: Boolean) {
        withContext(Dispatchers.IO) {
            updateDialogState(usb)
        }
    }

    fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        // A permission reply ends handling here, whether or not a callback is set.
        if (action == MyApplication.current.packageName + ".USB_PERMISSION") {
            synchronized(this) {
                permissionCallback?.invoke(context, intent)
            }
            return
        }
        if (action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
            try {
                // A new drive starts a scan only when no permission request is pending and no
                // drive is connected. Otherwise the attach is ignored.
                if (activeRequests.get() == 0 && connectionState.get() == null) {
                    startScan(MyApplication.current)
                    return
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else if (action == UsbManager.ACTION_USB_DEVICE_DETACHED && activeRequests.get() == 0) {
            var deviceRemoved: UsbDevice? = null
            if (intent.hasExtra(UsbManager.EXTRA_DEVICE)) {
                // From Android 13 the typed getParcelableExtra is used; older versions use the
                // untyped call.
                deviceRemoved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                } else {
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                }
            }
            val state = connectionState.get() as StorageInfoCollector?
            if (state?.storageType == StorageType.USB && deviceRemoved != null) {
                val activeDevice =
                    (connectionState.get() as StorageInfoCollector?)?.deviceInfo?.usbDevice?.deviceName
                // Drives are matched by deviceName. Unplugging the connected drive releases it on
                // the main scope.
                if (activeDevice == deviceRemoved.deviceName) {
                    MainScope().launch {
                        onActiveDeviceRemoved()
                    }
                }
            }
            // A running scan is only cancelled when the removed device is the one being set up.
            if (scanJob.get() == null || pendingDevice.get() != null) {
                // When no job is set, or a drive is already picked, the code goes on only if the
                // removed drive's name equals the picked one. With a job set and nothing picked
                // yet, this block is skipped and the scan is cancelled for any detached device.
                val pending = pendingDevice.get() as UsbBlockDeviceInitializer?
                if (pending?.usbDevice?.deviceName == null) return
                val pendingName = (pendingDevice.get() as UsbBlockDeviceInitializer?)?.usbDevice?.deviceName
                val removedName = deviceRemoved?.deviceName
                if (pendingName != removedName) return
            }
            // Cancelling the job makes runUsbFlow's catch show the generic failure text; the job's
            // finally block then resets the permission state.
            try {
                val scan = scanJob.get() as Job?
                scan?.cancel()
            } catch (_: Throwable) {
            }
            scanJob.set(null)
            pendingDevice.set(null)
            scanning.set(false)
            MainScope().launch {
                onScanCancelled()
            }
        }
    }

    /**
     * Reports connected only when a drive is set, has a device, and that device's connection
     * LiveData holds true. A null value counts as false.
     */
    suspend fun syncConnectedState() {
        var connected = false
        if (connectionState.get() != null) {
            if ((connectionState.get() as StorageInfoCollector?)?.device != null) {
                val isConnected = (connectionState.get() as StorageInfoCollector?)?.device?.connectionLiveData()
                if (isConnected?.value == true) {
                    connected = true
                }
            }
        }
        if (connectedLiveData.value != connected) {
            // setValue must run on the main thread. It is skipped when the value is unchanged, to
            // avoid needless observer calls.
            withContext(Dispatchers.Main) {
                connectedLiveData.value = connected
            }
        }
    }


    /**
     * Shows the message through showAlertDialog on a main-thread scope, so it can be called from
     * any thread.
     */
    fun showToast(msg: String) {
        MainScope().launch {
            showAlertDialog(msg)
        }
    }


    fun describeError(t: Throwable): String {
        val base = DialogHelper.getString(StringResources.failed_to_read_usb_device_please_re_insert_it_and_try_again)
        // For a message "x" the result is the base text, a newline, then "x".
        return if (t.message != null) base + "\n" + t.message else base
    }

    fun showFailure(permissionState: AtomicInteger) {
        // -1 means the user never answered the permission prompt. Any other value means a later
        // timeout, shown as the timeout text directly followed by the re-insert text.
        val text = if (permissionState.get() == -1) DialogHelper.getString(StringResources.permission_timeout_reinsert_usb_device) else
            DialogHelper.getString(StringResources.timeout) + DialogHelper.getString(StringResources.failed_to_read_usb_device_please_re_insert_it_and_try_again)
        showToast(text)
    }



    /**
     * Returns the connected drive's size, or 0 when no drive is connected.
     */
    @JvmStatic fun getStateTime(): Long = (connectionState.get() as StorageInfoCollector?)?.size ?: 0L

    fun getStateController(): BlockDevice2? = (connectionState.get() as StorageInfoCollector?)?.device



    /**
     * Runs at the end of every startScan job. It zeroes the permission state, drops the callback,
     * closes the progress dialog and refreshes connectedLiveData.
     */
    suspend fun resetAndWait(permissionState: AtomicInteger) {
        permissionState.set(0)
        permissionCallback = null
        val dialog = progressDialog.get()
        dialog.dismissAfterDelay()
        syncConnectedState()
    }



    /**
     * Waits while the permission state is -1 (request pending).
     * -2 is an unknown error, -3 and -4 a denied permission, -5 a removed device.
     */
    @Throws(TimeoutException::class)
    suspend fun waitForPermission(
        manager: UsbManager,
        device: UsbBlockDeviceInitializer?,
        permissionState: AtomicInteger
    ) {
        // Polls every 50 ms for up to 300000 ms, which is five minutes. The state leaves -1 only
        // when another writer changes it; here that writer is handed to UsbPermissionCallback.
        val start = System.currentTimeMillis()
        val timeout = 300000L
        while (permissionState.get() == -1) {
            if (System.currentTimeMillis() - start > timeout) throw TimeoutException()
            delay(50.milliseconds)
        }
        // Failures are only logged, not thrown; runUsbFlow checks hasPermission itself afterwards.
        when (permissionState.get()) {
            -2 -> Logger.e(DialogHelper.getString(StringResources.unknown_error))
            -3, -4 -> Logger.e(DialogHelper.getString(StringResources.usb_permission_denied))
            -5 -> Logger.e(DialogHelper.getString(StringResources.device_removed))
            else -> if (!manager.hasPermission(device?.usbDevice)) {
                Logger.e(DialogHelper.getString(StringResources.permission_not_granted))
            }
        }
    }

    @Throws(TimeoutException::class)
    suspend fun requestPermission(
        context: Context,
        manager: UsbManager,
        device: UsbBlockDeviceInitializer?,
        permissionState: AtomicInteger
    ) {
        // The progress dialog and any alert are closed before the system permission prompt
        // appears.
        val dialog = progressDialog.get()
        dialog.dismissAfterDelay()
        if (dialogShowing.get()) {
            try {
                (dialogRef.get() as AlertDialog?)?.dismiss()
            } catch (_: Throwable) {
            }
        }
        val usbDevice = device?.usbDevice
        // With no device, the state becomes -5 and the method returns without waiting.
        if (usbDevice == null) {
            permissionState.set(-5)
            Logger.e(DialogHelper.getString(StringResources.device_removed))
            return
        }
        val permissionIntent = Intent(MyApplication.current.packageName + ".USB_PERMISSION")
            .setPackage(MyApplication.current.packageName)
        val pendingIntent =
            PendingIntent.getBroadcast(context, 0, permissionIntent, pendingIntentFlags)
        // The state is set to -1 before the request, so a quick reply cannot be overwritten
        // afterwards.
        permissionState.set(-1)
        manager.requestPermission(usbDevice, pendingIntent)
        waitForPermission(manager, device, permissionState)
    }

    @Throws(TimeoutException::class)
    suspend fun requestPermissionIfNeeded(
        context: Context,
        manager: UsbManager,
        device: UsbBlockDeviceInitializer?,
        permissionState: AtomicInteger
    ) {
        // The callback is installed before the request so the reply broadcast finds it. An
        // already-granted drive just sets the state to 0.
        if (!manager.hasPermission(device?.usbDevice)) {
            permissionCallback = UsbPermissionCallback(permissionState, 9)
            requestPermission(context, manager, device, permissionState)
        } else {
            permissionState.set(0)
        }
    }


    @Throws(TimeoutException::class)
    suspend fun awaitPermissionDialog(
        manager: UsbManager,
        device: AtomicReference<Any?>,
        permissionState: AtomicReference<Any?>,
        activity: MyMainActivity
    ) {
        // Waits up to 780000 ms, which is thirteen minutes. A timeout becomes TimeoutException and
        // is reported by showFailure. A false result becomes an IllegalStateException, which has
        // no message, so describeError gives only the base text.
        val userGranted = withTimeoutOrNull(780000.milliseconds) {
            waitForPermissionResult(activity, manager, device, permissionState)
        }
        if (userGranted == null) throw TimeoutException()
        if (!userGranted) throw IllegalStateException()
        // permissionState here is the reference that waitForPermissionResult filled with the block
        // device.
        val confirmed = device.get() as UsbBlockDeviceInitializer?
        val controller = permissionState.get()!! as BlockDevice2
        withContext(Dispatchers.IO) {
            BlockDeviceReader(confirmed, controller)
        }
    }

    suspend fun showAccessingDialog(activity: MyMainActivity) {
        val dialog = progressDialog.get()
        // If the first show fails, the method returns without the second message.
        try {
            dialog.showAsync(
                DialogHelper.getString(StringResources.please_wait),
                DialogHelper.getString(StringResources.accessing_usb_device_please_wait)
            )
            dialog.showSuspending(activity.supportFragmentManager, null)
        } catch (_: Throwable) {
            return
        }
        try {
            dialog.showAsync(
                DialogHelper.getString(StringResources.please_wait),
                DialogHelper.getString(StringResources.reading_usb_data)
            )
        } catch (_: Throwable) {
        }
    }

    suspend fun runUsbFlow(
        context: MyApplication,
        device: AtomicReference<Any?>,
        permissionState: AtomicReference<Any?>,
        permissionState2: AtomicInteger,
        showDialog: Boolean
    ) {
        val activity = MyMainActivity.current
        // Returns quietly when there is no live activity or no UsbManager.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager?
        if (manager == null) {
            Logger.e("USB Manager is null")
            return
        }
        if (dialogShowing.get()) {
            try {
                (dialogRef.get() as AlertDialog?)?.dismiss()
            } catch (_: Throwable) {
            }
            dialogShowing.set(false)
        }
        if (showDialog) {
            try {
                val dialog = progressDialog.get()
                dialog.showAsync(
                    DialogHelper.getString(StringResources.please_wait),
                    DialogHelper.getString(StringResources.reading_usb_data)
                )
                dialog.showSuspending(activity.supportFragmentManager, null)
            } catch (_: Throwable) {
            }
        }
        // A null or empty list returns early. The progress dialog is then closed by the job's
        // resetAndWait.
        val controllers = withContext(Dispatchers.IO) { selectEntries(context) }
        if (controllers.isNullOrEmpty()) return
        val devices = controllers.toMutableList()
        if (devices.isEmpty()) {
            progressDialog.get().dismissAfterDelay()
            return
        }
        val single: UsbBlockDeviceInitializer?
        if (devices.size == 1) {
            single = devices[0]
        } else {
            progressDialog.get().dismissAfterDelay()
            single = withContext(Dispatchers.Main) {
                chooseDevice(activity, devices)
            }
        }
        if (single == null) return
        try {
            val dialog = progressDialog.get()
            dialog.showAsync(
                DialogHelper.getString(StringResources.please_wait),
                DialogHelper.getString(StringResources.reading_usb_data)
            )
            dialog.showSuspending(activity.supportFragmentManager, null)
        } catch (_: Throwable) {
        }
        // Storing the pick in device, which is pendingDevice, lets a detach of that drive cancel
        // the flow.
        device.set(single)
        try {
            val picked = device.get() as UsbBlockDeviceInitializer?
            requestPermissionIfNeeded(context, manager, picked, permissionState2)
            // Without permission the flow ends here; the reason has already been logged by
            // waitForPermission.
            if (!manager.hasPermission(single.usbDevice)) return
            val state = connectionState.get() as StorageInfoCollector?
            if (state?.storageType == StorageType.USB) {
                val activeDevice =
                    (connectionState.get() as StorageInfoCollector?)?.deviceInfo?.usbDevice?.deviceName
                // If the picked drive is already the connected one, nothing more is done.
                if (activeDevice == single.usbDevice.deviceName) return
            }
            // A different connected drive is released first with usb true, keeping the current
            // dialog, then the flow pauses one second.
            if (connectionState.get() != null) {
                updateDialog(true)
                delay(1000.milliseconds)
            }
            awaitPermissionDialog(manager, device, permissionState, activity)
        } catch (_: TimeoutException) {
            showFailure(permissionState2)
        } catch (t: Throwable) {
            t.printStackTrace()
            // On the JVM, coroutine cancellation uses this java.util.concurrent type, so a
            // cancelled job also ends here with the generic text.
            if (t is CancellationException) {
                showToast(DialogHelper.getString(StringResources.failed_to_read_usb_device_please_re_insert_it_and_try_again))
            } else {
                showToast(describeError(t))
            }
        }
    }

    fun refreshDevices() = startScan(MyApplication.current)

    suspend fun showAlertDialog(message: String) {
        // The flag is set before showing so later flows dismiss the alert; runUsbFlow clears it.
        dialogShowing.set(true)
        ShowAlertDialogCoroutine(message).run()
    }

    fun onScanCancelled() {
        progressDialog.get().dismissAfterDelay()
    }

    /** The attached mass-storage drives, rescanned for two seconds while they settle. */
    suspend fun selectEntries(context: Context): List<UsbBlockDeviceInitializer>? {
        // The finally block clears the flag even on failure, so startScan is not blocked
        // afterwards.
        scanning.set(true)
        try {
            // UsbDeviceTask is cast to a suspending block and run with withContext on IO.
            @Suppress("UNCHECKED_CAST")
            val scan = UsbDeviceTask(context, null) as suspend CoroutineScope.() -> List<UsbBlockDeviceInitializer>
            return withContext(Dispatchers.IO, scan)
        } finally {
            scanning.set(false)
        }
    }

    /** Lets the user pick one of several drives; null when the list is dismissed. */
    suspend fun chooseDevice(activity: MyMainActivity, devices: List<UsbBlockDeviceInitializer>): UsbBlockDeviceInitializer? =
        suspendCancellableCoroutine { continuation ->
            val names = devices.map { it.usbDevice.productName ?: it.usbDevice.deviceName }.toTypedArray()
            // Items show productName, falling back to deviceName. A tap resumes with that drive
            // and a cancel resumes with null; the isActive checks prevent a second resume.
            val dialog = AlertDialog.Builder(activity, StyleRes.MyDialogTheme)
                .setTitle(DialogHelper.getString(StringResources.select_usb_device))
                .setItems(names) { _, which -> if (continuation.isActive) continuation.resume(devices[which]) }
                .setOnCancelListener { if (continuation.isActive) continuation.resume(null) }
                .show()
            // Kept in lastResult while open. If the coroutine is cancelled, the dialog is
            // dismissed.
            lastResult.set(dialog)
            continuation.invokeOnCancellation { dialog.dismiss() }
        }.also { lastResult.set(null) }

    /**
     * Opens the picked drive once its permission is there: the first LUN that comes up becomes the
     * block device, left in the result for BlockDeviceReader.
     */
    suspend fun waitForPermissionResult(
        activity: MyMainActivity,
        manager: UsbManager,
        device: AtomicReference<Any?>,
        permissionState: AtomicReference<Any?>
    ): Boolean {
        val initializer = device.get() as UsbBlockDeviceInitializer
        // Missing permission returns false, which the caller turns into IllegalStateException.
        if (!manager.hasPermission(initializer.usbDevice)) return false
        showAccessingDialog(activity)
        // connect runs on IO. A false result also means failure.
        if (!withContext(Dispatchers.IO) { initializer.connect() }) return false
        // Takes the first value of the blockDevices map. A null map or an empty one throws, which
        // runUsbFlow's generic catch reports.
        permissionState.set(initializer.blockDevices!!.values.first())
        return true
    }

    /**
     * Releases the connected drive: with usb false it is an eject, shown with its own progress
     * dialog; with true another drive is about to be read under the dialog already shown.
     */
    suspend fun updateDialogState(usb: Boolean) {
        // With no connected drive there is nothing to release.
        val session = connectionState.get() ?: return
        if (!usb) {
            withContext(Dispatchers.Main) {
                progressDialog.get().showAsync(
                    DialogHelper.getString(StringResources.please_wait),
                    DialogHelper.getString(StringResources.ejecting_usb_device_please_wait)
                )
            }
        }
        // The drive is released before connectionState is cleared, then connectedLiveData is
        // synced.
        releaseDevices(session)
        connectionState.set(null)
        syncConnectedState()
        if (!usb) progressDialog.get().dismissAfterDelay()
    }

    /** The connected drive was unplugged: it is released and the user told. */
    suspend fun onActiveDeviceRemoved() {
        // usb is true, so no eject dialog is shown; only the removal message is.
        updateDialog(true)
        showToast(DialogHelper.getString(StringResources.device_removed))
    }
}
