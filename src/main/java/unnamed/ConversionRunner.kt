/*
 * Packs the conversion options into a BurnArguments, publishes it on BurnSession.arguments, runs
 * burn() on the IO dispatcher and passes a FormatResult to the action callback. Any Exception
 * other than cancellation becomes a FAILED result instead of propagating, and the shared arguments
 * are cleared after success, failure or cancellation.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConversionRunner(
    val action: ChunkedPartitionJob,
    val bootImage: BootImageInfo?,
    val raw: Boolean,
    val gpt: Boolean,
    val nonBootable: Boolean,
    val split: Boolean,
    val archive: ArchiveHandle?,
    val fileSystem: FileSystemType,
    val clusterBytes: Int,
    val progress: ProgressDialogFragment,
    val source: UriRandomAccessFile?,
    val speedMode: Boolean
) {

    suspend fun run() {
        val params = BurnArguments().apply {
            imageInfo = bootImage
            rawMode = raw
            partitionScheme = if (gpt) PartitionStyle.PARTITION_STYLE_GPT else PartitionStyle.PARTITION_STYLE_MBR
            formatOnly = nonBootable
            splitWim = split
            isoImage = archive
            fileSystemType = fileSystem
            clusterSize = clusterBytes
            progressFragment = progress
            imageSource = source
            copyViaCache = speedMode
        }
        // The arguments are set before the IO work starts and cleared after it, so they hold these
        // options only while this run is in progress.
        BurnSession.arguments = params
        try {
            val result = withContext(Dispatchers.IO) { burn() } as FormatResult
            action.invoke(result)
        } catch (e: CancellationException) {
            // Cleared here because rethrowing skips the reset at the end of the method.
            BurnSession.arguments = null
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message
            action.invoke(FormatResult(ResultStatus.FAILED, message = message ?: "Unknown error"))
        }
        BurnSession.arguments = null
    }
}
