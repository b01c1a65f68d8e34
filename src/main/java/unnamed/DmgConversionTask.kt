/*
 * Runs a DMG conversion by resetting the boot setup, writing image data through the state
 * controller, and starting the ISO loading task on the IO dispatcher. It then polls every 100 ms
 * until the shared completion flag turns false or the boot setup reports running, which counts as
 * an abort. The task shares two Ref cells with this function: that flag and the outcome slot read
 * at the end. Aborts and other exceptions become CANCELED or FAILED results instead of
 * propagating.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun CoroutineScope.runDmgConversion(input: UriRandomAccessFile, options: ConversionOptions): OperationResult {
    return try {
        val isoCompleted = Ref.BooleanRef().apply { element = true }
        val conversionError = Ref.ObjectRef<Any?>()

        DiskBootSetup.reset()
        // A missing controller throws, and the generic catch below reports it as FAILED with the
        // exception message.
        val writer = UsbPermissionHelper.getStateController() ?: throw ArchiveRemovedException()
        DiskBootSetup.writeImageData(writer)
        val handle = ConversionHandle(writer)

        // The job is launched in a fresh scope rather than the receiver, so cancelling the
        // caller's scope does not stop it; job.cancel() below does.
        val job = CoroutineScope(Dispatchers.IO).launch {
            runIsoLoadingTask(input, handle, conversionError, isoCompleted, options)
        }

        val aborted = if (isoCompleted.element) {
            var aborted = DiskBootSetup.isRunning
            while (!aborted) {
                val cancelled = AppContext.current().isCancelled
                delay(100.milliseconds)
                // While the app is cancelled, the loop keeps sleeping without checking either exit
                // condition.
                if (cancelled) continue

                if (!isoCompleted.element) {
                    break
                }

                if (DiskBootSetup.isRunning) {
                    aborted = true
                }
            }
            aborted
        } else {
            false
        }
        if (aborted) {
            job.cancel()
            try {
                handle.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            throw AbortException()
        }

        try {
            handle.close()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
        // This is checked again after closing, because the boot setup may begin running after the
        // loop has exited.
        if (DiskBootSetup.isRunning) throw AbortException()

        while (AppContext.current().isCancelled) {
            delay(100.milliseconds)
        }

        // A null outcome means failure, and any non-null value other than ConversionFailure counts
        // as success.
        when (val outcome = conversionError.element) {
            null -> OperationResult(status = ResultStatus.FAILED, message = "Conversion failed")
            is ConversionFailure -> OperationResult(
                status = ResultStatus.FAILED,
                message = outcome.exception.message ?: "Unknown error"
            )
            else -> OperationResult(status = ResultStatus.SUCCESS)
        }
    } catch (_: AbortException) {
        println("DMG conversion was canceled")
        OperationResult(status = ResultStatus.CANCELED)
    } catch (e: Exception) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        OperationResult(status = ResultStatus.FAILED, message = e.message)
    }
}
