package unnamed

import android.content.Context
import android.content.DialogInterface
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.snapshotFlow
import androidx.documentfile.provider.DocumentFile

import coil.compose.AsyncImagePainter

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

/**
 * Runs one of several suspend tasks picked by taskId. Each branch casts payload to the type it
 * expects, so a mismatched payload throws ClassCastException.
 */
class SuspendTaskLambda(
    private val payload: Any?,
    private val taskId: Int
) : suspend (CoroutineScope) -> Any? {

    // Number of buffered bytes task 18 waits for
    private var minSize = 0

    /**
     * Always builds task 18; minSize is only read by that branch.
     */
    constructor(source: ArchiveSource, minSize: Int) : this(source, 18) {
        this.minSize = minSize
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun invoke(scope: CoroutineScope): Any? = when (taskId) {
        0 -> {
            // Keep dismissing the dialog until it is no longer showing
            (payload as AlertDialog).run {
                // Polls every 200 ms. While DebugFlags.enabled is set, dismiss is skipped, so the
                // loop keeps polling as long as the dialog shows.
                while (isShowing) {
                    delay(200.milliseconds)
                    if (!DebugFlags.enabled) {
                        runCatching { dismiss() }
                    }
                }
            }
        }

        1 -> {
            runCatching { (payload as DialogInterface).dismiss() }
            delay(200.milliseconds)
            val state = AccountState.instance ?: AccountState().also { AccountState.instance = it }
            if (state.ready.value != true) {
                runCatching { MyMainActivity.current?.onStorageReady() }
            }
        }

        2 -> {
            (payload as ConsentActivityHolderImpl).requestConsent()
        }

        3 -> {
            // An empty string clears ads; any other value refreshes them.
            if ((payload as String).isEmpty())
                AdsManager.clear()
            else
                AdsManager.refresh()
            Unit
        }

        4 -> {
            val painter = payload as AsyncImagePainter
            // mapLatest cancels an image load still in flight when the request changes.
            // snapshotFlow does not complete on its own, so this suspends until the scope is
            // cancelled.
            snapshotFlow { painter.request }
                .mapLatest { painter.imageLoader.execute(it) }
                .collect { }
        }

        5 -> {
            val request = payload as BlockRequest
            request.device.transfer(request.position, request.buffer, 0, request.length)
        }

        6 -> {
            (payload as PendingOperation).await(1)
        }

        7 -> {
            (payload as FileSystemAccess).load()
        }

        8 -> {
            (payload as LocalFileRepository).load()
            Unit
        }

        9 -> {
            (payload as Flow<*>).collect()
        }

        10 -> {
            val device = payload as MultipartBlockDevice
            withContext(Dispatchers.IO) { device.flush() }
        }

        11 -> {
            (payload as FsRegistry).findFile("/efi/boot/bootx64.efi", ) != null
        }

        12, 13 -> {
            // Tasks 12 and 13 share this loop, which repeats every 200 ms while the provider
            // returns true.
            while ((payload as ColorProvider)()) delay(200.milliseconds)
        }

        14 -> {
            val ui = payload as IsoBurnerFragment
            // State is captured before release and cleared only after release finishes on the IO
            // dispatcher.
            val st = ui.state
            withContext(Dispatchers.IO) { ui.release() }
            st.selectedFile.value = null
            st.selectedItem.value = null
            st.status.value = null
        }

        15 -> {
            val archive = payload as AgArchive
            val entries = archive.entries
            var opened = false
            val inArchive = archive.inArchive
            if (inArchive != null && archive.isOpen) {
                try {
                    inArchive.ensureOpened()
                    opened = true
                } catch (e: Exception) {
                }
            }
            // Reopen the archive when it is closed or could not be reopened in place
            if (!opened) {
                try {
                    // Marked closed before opening, so a failed reopen leaves the archive flagged
                    // closed.
                    archive.isOpen = false
                    val file = archive.file
                    val reopened = withContext(Dispatchers.IO) { AgArchive.open(file) }
                    if (reopened != null) {
                        archive.inArchive = reopened.inArchive
                        archive.isOpen = reopened.isOpen
                        // The existing map is refilled rather than replaced, so anyone holding
                        // archive.entries sees the new contents.
                        entries.clear()
                        entries.putAll(reopened.entries)
                        archive.file = reopened.file
                    }
                } catch (e: Exception) {
                }
            }
            // Reading the item count fails on a broken archive, which is then reopened once more
            try {
                // The count itself is unused. The call only probes whether the native handle still
                // works.
                archive.inArchive?.simpleInterface?.numberOfItems
            } catch (e: Exception) {
                try {
                    archive.isOpen = false
                    val file = archive.file
                    val reopened = withContext(Dispatchers.IO) { AgArchive.open(file) }
                    if (reopened != null) {
                        archive.inArchive = reopened.inArchive
                        archive.isOpen = reopened.isOpen
                        entries.clear()
                        entries.putAll(reopened.entries)
                        archive.file = reopened.file
                    }
                } catch (e: Exception) {
                }
            }
            // May be null if every reopen attempt failed.
            archive.inArchive
        }

        16 -> {
            val result = payload as OperationResult
            try {
                if (result.status == ResultStatus.SUCCESS && result.value != null) {
                    val wd = WrappedDevice(result.value as UriRandomAccessFile)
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
                DialogHelper.showDialog(
                    DialogHelper.getString(R.string.error),
                    DialogHelper.getString(R.string.error_open_file) + ": " + e.message,
                    DialogHelper.getString(R.string.ok)
                )
            }
            Unit
        }

        17 -> {
            (payload as FileSystemAccess).load()
            Unit
        }

        18 -> {
            (payload as ArchiveSource).run {
                var read = 0L
                // Fill the buffer up to minSize bytes, stopping once the source is exhausted
                while (buffer.size < minSize && read >= 0L) {
                    // Reset before each read so an EOFException counts as end of stream and ends
                    // the loop.
                    read = -1L
                    try {
                        read = source.read(buffer, Long.MAX_VALUE)
                    } catch (e: EOFException) {
                    }
                }
                // The source is closed only when the last read hit the end. If minSize was reached
                // first, the source stays open.
                if (read == -1L) {
                    source.close()
                    listener.onClosed()
                    state = ClosedState(null)
                }
            }
            Unit
        }

        19 -> {
            val device = payload as SdCardDevice
            if (device.isAvailable()) {
                try {
                    device.prepare()
                    // Gives read and write access to root owner and group only (660). A failure
                    // here is logged, and the connection below is closed anyway.
                    RootShell.setPermissions(device.info.path, "660", "root", "root")
                } catch (e: Exception) {
                    Log.e("SDCardBlockDevice", "Device ${device.info.path} is not available", e)
                }
            }

            try {
                device.connection?.close()
            } catch (e: Exception) {
            }
        }

        20 -> {
            val uri = payload as Context
            try {
                // Set before scanning and cleared in finally, even when the 4000 ms timeout fires.
                PermissionHelper.inProgress.set(true)
                // A timeout throws into the catch below, which returns the entries readable
                // without waiting.
                withTimeout(4000.milliseconds) { PermissionHelper.scan(uri) }
            } catch (e: Throwable) {
                // Fall back to the entries that can be read without waiting
                readEntries(uri).toList()
            } finally {
                PermissionHelper.inProgress.set(false)
            }
        }

        21 -> {
            val stream = payload as UsbFileOutputStream
            withContext(Dispatchers.IO) { stream.flush() }
            Unit
        }

        22 -> {
            val usb = (payload as UsbNativeCommunication).apply {
                // Stopped before the reset, which uses the same handle.
                stop()
            }
            val ret = usb.reset(usb.handle)
            // Negative native codes are errors mapped through UsbError. Zero or positive codes are
            // returned.
            if (ret >= 0) ret else throw AgException("Native reset failed", UsbError.fromCode(ret))
        }

        23 -> {
            DialogHelper.documentPickedCallback?.invoke(
                OperationResult(ResultStatus.SUCCESS, payload as DocumentFile)
            )
            Unit
        }

        24 -> {
            DialogHelper.filePickedCallback?.invoke(
                OperationResult(ResultStatus.SUCCESS, payload as UriRandomAccessFile)
            )
            Unit
        }

        25 -> {
            with(payload as ActionContinuation) { invoke() }
            Unit
        }

        else -> {
            // Unknown task ids behave like task 25.
            with(payload as ActionContinuation) { invoke() }
            Unit
        }
    }
}
