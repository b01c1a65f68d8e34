/*
 * Copies the given file through the current state controller as one suspend task and reports
 * progress to the listener as maps with title, totalProgress and speed keys. It resets
 * DiskBootSetup and fetches the controller. It then hands the controller, the file and a copy
 * buffer to FileCopyWithProgress, which ListUtils.runTask executes. After a successful copy it
 * posts a final 100.00 map and polls the app state every 100 ms until it is not busy, and only
 * then reports success.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.commons.MyApplication
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

class FileCopyLambda(
    private val listener: ProgressListener,
    private val file: ISOFileProcessor,
) {
    /**
     * Canceled, device-removed and failed runs all return a result rather than throwing; only
     * coroutine cancellation is rethrown.
     */
    suspend fun run(): FormatResult {
        val failed = ResultCode.FAILED
        val canceled = ResultCode.CANCELED
        try {
            DiskBootSetup.reset()
            DiskBootSetup.cachedBytes = System.currentTimeMillis()
            val initialProgress = mutableMapOf<String, Any>(
                Pair("title", DialogHelper.getString(StringResources.writing)),
                Pair("totalProgress", "00.00"),
                Pair("speed", 0L),
            )
            this.listener.invoke(initialProgress)
            // The controller is wrapped in a Ref so that FileCopyWithProgress shares it by
            // reference rather than receiving a fixed value.
            val objectRef = Ref.ObjectRef<MemoryController>()
            val stateController = UsbPermissionHelper.getStateController()
            // A missing controller becomes ArchiveRemovedException, which the catch turns into a
            // CANCELED result carrying the device_removed message.
            if (stateController == null) {
                throw ArchiveRemovedException()
            }
            objectRef.element = stateController
            DiskBootSetup.writeImageData(stateController)
            val length = this.file.length()
            // This is a separate mutable copy seeded from the initial map; the copy task receives
            // it, and it is reused for the final report.
            val progressMap = HashMap<String, Any>(3)
            progressMap.putAll(initialProgress)
            // The buffer is 131072 bytes, which is 128 KiB per chunk.
            val fileCopyWithProgress = FileCopyWithProgress(length, this.file, ByteArray(131072), objectRef, progressMap, this.listener, null)
            val resultValue = ListUtils.runTask(fileCopyWithProgress, true, ActionContinuation(this.file, null, 4)) as FormatResult
            val status = resultValue.status
            // CANCELED is rethrown as AbortException so the result loses any message, while FAILED
            // is returned as-is and keeps its own message.
            if (status == canceled) {
                throw AbortException()
            }
            if (status == failed) {
                return resultValue
            }
            progressMap.put("title", DialogHelper.getString(StringResources.ok))
            progressMap.put("totalProgress", "100.00")
            progressMap.put("speed", 0L)
            this.listener.invoke(progressMap)
            // If DiskBootSetup still reports running after the copy finished, the run ends as
            // CANCELED.
            if (DiskBootSetup.isRunning) {
                throw AbortException()
            }
            // Wait until the application state is no longer busy
            while (true) {
                MyApplication.instanceRef
                if (!AppContext.getState().isBusy) {
                    break
                }
                // There is no timeout, so the loop ends only when the app is idle or the coroutine
                // is cancelled, since delay then throws CancellationException.
                delay(100.milliseconds)
            }
            return FormatResult(ResultCode.SUCCESS)
        } catch (e: Exception) {
            if (e is AbortException) {
                return FormatResult(canceled)
            }
            if (e is ArchiveRemovedException) {
                return FormatResult(canceled, message = DialogHelper.getString(StringResources.device_removed))
            }
            // CancellationException is an Exception, so without this rethrow a cancelled coroutine
            // would be reported as a failure.
            if (e is CancellationException) {
                throw e
            }
            // Any other error is printed, recorded in Crashlytics and returned as FAILED with its
            // message, which may be null.
            e.printStackTrace()
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.recordException(e)
            return FormatResult(failed, message = e.message)
        }
    }
}
