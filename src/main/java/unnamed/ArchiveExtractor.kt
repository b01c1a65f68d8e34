/*
 * Writes one file to the device controller from UsbPermissionHelper, taken either from a
 * single-file source listed by ArchiveLister or from the first item of an archive opened through
 * SevenZip. Progress is reported as maps of title, totalProgress and speed through the callback.
 * extract resets the shared DiskBootSetup state, finds the controller, resolves a handle and an
 * ExtractTask entry, then runs ArchiveExtractionTask on the IO dispatcher with a
 * WriteProgressReporter sized from the entry. After the write it checks DiskBootSetup's cancel
 * flag and waits for the app state to stop being busy before reporting success.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.sevenzipjbinding.IInArchive
import com.torbera.sevenzipjbinding.SevenZip
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.time.Duration.Companion.milliseconds

class ArchiveExtractor(
    private val progressCallback: ConversionOptions,
    private val isSingleFile: Boolean,
    private val source: UriRandomAccessFile
) {
    /**
     * Only coroutine cancellation escapes. Cancellation and device removal return CANCELED, and any other
     * Exception returns FAILED after being reported to Crashlytics.
     */
    suspend fun extract(): OperationResult {
        // Declared outside the try so the finally block can release them; each stays null if its
        // step was never reached.
        var archive: IInArchive? = null
        var stream: ArchiveStream? = null
        var target: ArchiveHandle? = null

        try {
            // Clears the shared write state and stamps the start time before the first progress
            // update, which reports zero progress and speed.
            DiskBootSetup.reset()
            DiskBootSetup.lastWriteTime = System.currentTimeMillis()
            progressCallback(
                mapOf(
                    "title" to DialogHelper.getString(StringResources.writing),
                    "totalProgress" to "00.00",
                    "speed" to 0L
                )
            )

            // A missing controller is treated like device removal, so it ends as CANCELED with the
            // device-removed message.
            val deviceController = UsbPermissionHelper.getStateController() ?: throw ArchiveRemovedException(0)
            DiskBootSetup.writeImageData(deviceController)

            val handle: ArchiveHandle
            val entry: ExtractTask
            // Only the first entry or item is written; any further entries are ignored.
            if (isSingleFile) {
                val isoHandle = withContext(Dispatchers.IO) {
                    ArchiveLister(source).list()
                }
                target = isoHandle
                val isoEntry = isoHandle?.entries()?.firstOrNull()
                if (isoHandle == null || isoEntry == null) {
                    throw IOException("No file found in ISO")
                }
                handle = isoHandle
                entry = isoEntry
            } else {
                stream = ArchiveStream(source)

                try {
                    archive = SevenZip.openInArchive(null, stream)
                } catch (e: Throwable) {
                    // left null; reported below as an archive without items
                }
                val openedArchive = archive
                val item = openedArchive?.simpleInterface?.archiveItems?.firstOrNull()
                if (openedArchive == null || item == null) {
                    throw IOException("No file found in archive")
                }

                val archiveHandle = ArchiveHandle()
                target = archiveHandle
                archiveHandle.archive = openedArchive
                handle = archiveHandle

                // Falls back to counting the extracted bytes, then to the packed size
                var itemSize = try {
                    item.size ?: throw Exception("File size is null")
                } catch (e: Exception) {
                    try {
                        // extractSlow decompresses the whole item just to measure it, and the
                        // lambda returns data.size so every chunk counts as consumed. For example,
                        // chunks of 4096 and 100 bytes give 4196.
                        var extractedSize = 0L
                        item.extractSlow { data ->
                            extractedSize += data.size
                            data.size
                        }
                        extractedSize
                    } catch (e: Exception) {
                        -1L
                    }
                }
                // A negative reported size also lands here; a null packed size makes the entry
                // size 0.
                if (itemSize < 0L) {
                    itemSize = item.packedSize ?: 0L
                }
                entry = ExtractTask().also { it.size = itemSize; it.isFolder = item.isFolder; it.handle = archiveHandle }
            }

            val size = entry.size
            // Folders are rejected only after the size is resolved, for both kinds of source.
            if (entry.isFolder) {
                throw IOException("Invalid File")
            }
            withContext(Dispatchers.IO) {
                ArchiveExtractionTask(
                    entry,
                    deviceController,
                    handle,
                    WriteCallback(23),
                    WriteCallback(24),
                    WriteProgressReporter(size, progressCallback)
                ).extract()
            }

            progressCallback(
                mapOf(
                    "title" to DialogHelper.getString(StringResources.ok),
                    "totalProgress" to "100.00",
                    "speed" to 0L
                )
            )
            // The flag is checked after the 100% update, so a cancelled write briefly shows
            // completion before returning CANCELED.
            if (DiskBootSetup.isCancelled) {
                throw AbortException(0)
            }

            // Polls every 100 ms until the shared app state is no longer busy, with no timeout.
            while (AppContext.getState().isBusy) {
                delay(100.milliseconds)
            }
            return OperationResult(ResultStatus.SUCCESS)
        } catch (e: Exception) {
            return when (e) {
                is AbortException -> OperationResult(ResultStatus.CANCELED)
                is ArchiveRemovedException -> OperationResult(ResultStatus.CANCELED, message = DialogHelper.getString(StringResources.device_removed))
                is CancellationException -> throw e
                else -> {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    OperationResult(ResultStatus.FAILED, message = e.message)
                }
            }
        } finally {
            // The handle is closed first, then the archive, and then the stream's lock is awaited.
            target?.close()
            archive?.close()
            stream?.let {
                // waits for any holder of the stream's lock
                synchronized(it) {
                }
            }
        }
    }
}
