/*
 * Runs one of several coroutine jobs, chosen by taskId, against an untyped payload that each
 * branch casts to the type it expects. A payload of the wrong type throws ClassCastException. The
 * jobs close a dialog, collect a flow, release fragment resources, open a file from an operation
 * result, prepare an SD card device, flush a USB stream, or call an ActionContinuation. Blocking
 * calls run on Dispatchers.IO.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.documentfile.provider.DocumentFile


import com.torbera.blockdevice.usb.UsbNativeCommunication
import com.torbera.commons.MyMainActivity

import java.io.EOFException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.milliseconds

class SuspendTaskLambda(
    private val payload: Any?,
    private val taskId: Int
) : suspend (CoroutineScope) -> Any? {

    /**
     * The continuation argument is dropped; only payload and taskId are kept.
     */
    constructor(payload: Any?, continuation: kotlin.coroutines.Continuation<*>?, taskId: Int) : this(payload, taskId)

    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun invoke(scope: CoroutineScope): Any? = when (taskId) {
        0 -> {
            // Keep dismissing the dialog until it is no longer showing
            (payload as AlertDialog).run {
                // Polls every 200 ms; while DebugFlags.enabled is true nothing is dismissed, so
                // the loop waits until the dialog is hidden elsewhere.
                while (isShowing) {
                    delay(200.milliseconds)
                    if (!DebugFlags.enabled) {
                        // runCatching swallows a failing dismiss so the next tick can try again.
                        runCatching { dismiss() }
                    }
                }
            }
        }

        // Suspends until the flow completes, discarding every value.
        9 -> {
            (payload as Flow<*>).collect()
        }
        14 -> {
            val ui = payload as IsoBurnerFragment
            val st = ui.viewModel
            // The view model handles are cleared only after the release on the IO dispatcher has
            // returned.
            withContext(Dispatchers.IO) { ui.releaseResources() }
            st.fileHandle.value = null
            st.account.value = null
            st.archiveHandle.value = null
        }

        16 -> {
            val result = payload as OperationResult
            try {
                // SUCCESS with a null value, and any status other than SUCCESS or FAILED, do
                // nothing.
                if (result.status == ResultStatus.SUCCESS && result.value != null) {
                    val wd = UriRandomAccessSource(result.value as UriRandomAccessFile)
                    withContext(Dispatchers.IO) { wd.open() }
                } else if (result.status == ResultStatus.FAILED) {
                    DialogHelper.showDialog(
                        DialogHelper.getString(R.string.error),
                        DialogHelper.getString(R.string.error_open_file) + ": " + result.errorText(),
                        DialogHelper.getString(R.string.ok)
                    )
                }
            } catch (e: Exception) {
                e.message
                // Failures from the cast or open() get the same error dialog, using the exception
                // message.
                DialogHelper.showDialog(
                    DialogHelper.getString(R.string.error),
                    DialogHelper.getString(R.string.error_open_file) + ": " + e.message,
                    DialogHelper.getString(R.string.ok)
                )
            }
            Unit
        }

        19 -> {
            val device = payload as SdCardDevice
            // Preparation and permission changes happen only for an available device; errors are
            // logged, not thrown.
            if (device.isAvailable()) {
                try {
                    device.prepare()
                    RootShell.setPermissions(device.info.path, "660", "root", "root")
                } catch (e: Exception) {
                    Log.e("SDCardBlockDevice", "Device ${device.info.path} is not available", e)
                }
            }

            // The connection is closed in every case, and errors from close() are ignored.
            try {
                device.connection?.close()
            } catch (e: Exception) {
            }
        }

        21 -> {
            val stream = payload as UsbFileOutputStream
            withContext(Dispatchers.IO) { stream.flush() }
            Unit
        }

        25 -> {
            // Same as the else branch: the continuation is invoked with null.
            with(payload as ActionContinuation) { invoke(null) }
            Unit
        }

        else -> {
            with(payload as ActionContinuation) { invoke(null) }
            Unit
        }
    }
}
