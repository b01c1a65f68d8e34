/*
 * Runs the last stage of an extract or raw-image write as a suspending call. It reports a
 * finalizing progress map, may install EFI boot files, may copy files, and then returns success.
 * Whenever DiskBootSetup.isRunning is true the stage stops by throwing AbortException, and each
 * wait for an app pause polls every 100 ms. The object held in fsOpsRef is passed to the EFI and
 * copy coroutines, which run on the IO dispatcher, each tried up to three times until it returns
 * true.
 */
package unnamed

import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

class ExtractProgressReporter(
    private val fsOpsRef: Ref.ObjectRef<*>,
    private val totalSize: Long,
    private val progressScale: Float,
    private val onProgress: (Any?) -> Unit,
    private val isRawImage: Boolean,
    private val installEfiBoot: Boolean,
    private val bootImageInfo: BootImageInfo,
) {
    suspend operator fun invoke(): OperationResult? {
        if (DiskBootSetup.isRunning) throw AbortException(0)

        // Wait while the application is paused.
        while (AppContext.getApplication().isPaused) {
            delay(100.toDuration(DurationUnit.MILLISECONDS))
        }

        // A null reference ends the stage with a null result after logging, so callers must handle
        // null as well as an OperationResult.
        if (fsOpsRef.element == null) {
            ErrorLogger2.log("FsOps is null")
            return null
        }

        // Percentage written so far, scaled by progressScale. For example, lastWriteTime 500,
        // totalSize 1000 and scale 0.5 give 0.5 * 0.5 * 100 = 25.0, sent below as "25.00". A zero
        // totalSize yields Infinity or NaN.
        val writeProgress =
            DiskBootSetup.lastWriteTime.toFloat() / totalSize * progressScale * 100.0f
        val title = if (isRawImage) {
            DialogHelper.getString(StringResources.creating_raw_image)
        } else {
            DialogHelper.getString(StringResources.extracting)
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        val finalizingArgs: Array<Pair<String, Any?>> = arrayOf(
            Pair("title", title),
            Pair("fileName", DialogHelper.getString(StringResources.finalizing)),
            Pair("currentProgress", "100.00"),
            Pair(
                "totalProgress",
                String.format(Locale.US, "%.2f", java.lang.Float.valueOf(writeProgress))
            )
        )

        onProgress.invoke(mapOf(*finalizingArgs))

        if (installEfiBoot) {
            // Up to three attempts.
            for (retry in 0 until 3) {
                // The cast requires the coroutine to produce a Boolean. If all three attempts
                // return false, the loop just ends and the stage goes on.
                val completed = CoroutineLauncher.withContext(
                    IoDispatcher.dispatcher,
                    WinEfiBootCoroutine(
                        bootImageInfo,
                        fsOpsRef.element as ActiveTaskRegistry,
                        null
                    )
                ) as Boolean
                if (completed) {
                    break
                }
            }
        }

        if (DiskBootSetup.isRunning) throw AbortException(0)

        while (AppContext.getApplication().isPaused) {
            delay(100.toDuration(DurationUnit.MILLISECONDS))
        }

        val fileCount = bootImageInfo.fileCount
        // Copying happens only when there are at least ten files, they are not yet marked as
        // copied, and at least one of the listed boot or setup markers was found.
        if (fileCount >= 10 && fileCount >= 10 && !bootImageInfo.filesCopied
            && (bootImageInfo.hasBootDir || bootImageInfo.hasEfiDir || bootImageInfo.hasSourcesDir
                    || bootImageInfo.hasSupportDir || bootImageInfo.hasBootmgr || bootImageInfo.hasBootmgrEfi
                    || bootImageInfo.hasSetupExe || bootImageInfo.hasAutorunInf)
        ) {
            // Up to three attempts.
            for (retry in 0 until 3) {
                val fsOps = fsOpsRef.element as ActiveTaskRegistry
                // The copy coroutine gets 50.0 for raw images and 100.0 otherwise, along with the
                // shared progress callback.
                val completed = CoroutineLauncher.withContext(
                    IoDispatcher.dispatcher,
                    CopyFilesCoroutine(
                        onProgress,
                        if (isRawImage) 50.0f else 100.0f,
                        bootImageInfo,
                        fsOps,
                        null
                    )
                ) as Boolean
                if (completed) {
                    break
                }
            }

            if (DiskBootSetup.isRunning) throw AbortException(0)

            while (AppContext.getApplication().isPaused) {
                delay(100.toDuration(DurationUnit.MILLISECONDS))
            }
        }

        if (DiskBootSetup.isRunning) throw AbortException(0)

        // Success is returned only once the app is not paused, so a pause that lasts keeps this
        // call suspended.
        while (true) {
            if (!AppContext.getApplication().isPaused) {
                return OperationResult(ResultStatus.SUCCESS)
            }
            delay(100.toDuration(DurationUnit.MILLISECONDS))
        }
    }
}
