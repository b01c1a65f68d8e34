/*
 * Creates one file or directory from an extract task through the FsOps held in fsOpsHolder, then
 * streams the entry's data into the file. run waits for the app to stop being busy, cleans the
 * path and reports starting progress through progressCallback. It then creates the directory or
 * file, retrying a file once after deleting what is there. For files, the opened handle goes to an
 * ArchiveFileExtractor along with a ProgressReporter, and the extractor runs on the IO dispatcher.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Locale

class FileCreateCoroutine(
    private val config: ExtractTask,
    private val progressCallback: (Map<String, String>) -> Unit,
    private val overwrite: Boolean,
    private val totalSize: Long,
    private val weight: Float,
    private val fsOpsHolder: Ref.ObjectRef<FsOps?>
) {

    suspend fun run(): OperationResult? {
        // Fails at once with AbortException(0) while DiskBootSetup.isRunning is set, before any
        // waiting or reporting.
        if (DiskBootSetup.isRunning) throw AbortException(0)
        // wait until the app is no longer busy
        while (AppContext.get().isBusy == true) {
            delay(100.toDuration(DurationUnit.MILLISECONDS))
        }

        // sanitize relative path
        var path = config.path
        val invalidChars = DiskBootSetup.INVALID_FILENAME_CHARS
        // Only the first six entries of INVALID_FILENAME_CHARS are replaced with underscores;
        // fileName is the text after the last slash, or the whole path if there is none.
        for (i in 0..5) {
            val from = invalidChars[i]
            path = path.replace(from, '_')
        }
        val fileName = path.substringAfterLast("/")

        val msg = DialogHelper.getString(if (overwrite) StringResources.creating_raw_image else StringResources.extracting)
        // Directories are reported as complete because they have no data to write.
        val cp = if (config.isDirectory) "100.00" else "00.00"
        // Total progress example: lastWriteTime 500, totalSize 1000 and weight 0.5 give
        // 500*100/1000*0.5 = "25.00"; a totalSize of zero is divided as 1.
        val tp = String.format(
            Locale.US, "%.2f",
            max(DiskBootSetup.lastWriteTime.toFloat(), 0f) * 100f / max(totalSize, 1L) * weight
        )
        progressCallback(
            mapOf(
                "title" to msg,
                "fileName" to fileName,
                "currentProgress" to cp,
                "totalProgress" to tp
            )
        )

        val fsOps = fsOpsHolder.element
        if (fsOps == null) {
            ErrorLogger2.error("FsOps is null")
            return null
        }

        if (config.isDirectory) {
            // creation may fail because the directory already exists
            if (fsOps.createDirectory(path).status == ResultStatus.FAILED) {
                // A failed create still counts as success when the path already exists as a
                // directory.
                if (!fsOpsHolder.element!!.isDirectory(path)) throw Exception("Failed to create directory: $path")
            }
            return OperationResult(ResultStatus.SUCCESS)
        }

        if (fsOps.createFile(path, config.size).status == ResultStatus.FAILED) {
            // replace an existing file and try once more
            if (fsOpsHolder.element!!.exists(path)) fsOpsHolder.element!!.delete(path)
            if (fsOpsHolder.element!!.createFile(path, config.size).status == ResultStatus.FAILED) {
                throw Exception("Failed to create file: $path")
            }
        }

        val ok = fsOpsHolder.element!!.openFile(path)
        if (ok.status == ResultStatus.FAILED) throw Exception("Failed to open file: $path")
        val opened = (ok.value ?: throw Exception("Opened file is null: $path")) as FileHandle
        val chunkState = ChunkState(0)
        val writerTask = ProgressReporter(
            chunkState, totalSize, weight, progressCallback, overwrite, fileName
        )
        val readerTask = ArchiveFileExtractor(
            config, opened,
            ColorProvider(21), ColorProvider(22),
            writerTask
        )

        // The extractor runs on the IO dispatcher, and the handle is closed after it returns or throws.
        try {
            withContext(Dispatchers.IO, readerTask)
        } finally {
            opened.close()
        }
        return OperationResult(ResultStatus.SUCCESS)
    }
}
