package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConversionRunner(
    val action: ChunkedPartitionJob,
    val config: BootImageInfo?,
    val enabled: Boolean,
    val verbose: Boolean,
    val retryOnFail: Boolean,
    val silent: Boolean,
    val listener: ArchiveHandle?,
    val repository: FileSystemType,
    val retryCount: Int,
    val options: ProgressDialogFragment,
    val handler: UriRandomAccessFile?,
    val debug: Boolean
) {

    suspend fun run() {
        val params = BurnArguments().apply {
            imageInfo = config
            rawMode = enabled
            partitionScheme = if (verbose) PartitionStyle.PARTITION_STYLE_GPT else PartitionStyle.PARTITION_STYLE_MBR
            formatOnly = retryOnFail
            isWindowsIso = silent
            isoImage = listener
            fileSystemType = repository
            clusterSize = retryCount
            progressFragment = options
            imageSource = handler
            copyViaCache = debug
        }
        // Params are published globally before the IO block runs and are cleared once action has
        // been called.
        BurnSession.arguments = params
        try {
            // A result of another type throws ClassCastException, which the catch below reports as
            // FAILED.
            val result = withContext(Dispatchers.IO) { burn() } as FormatResult
            action.invoke(result)
        } catch (e: CancellationException) {
            BurnSession.arguments = null
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message
            // A null exception message is reported as "Unknown error".
            action.invoke(FormatResult(ResultStatus.FAILED, message = message ?: "Unknown error"))
        }
        BurnSession.arguments = null
    }
}
