/*
 * Copies a source block region into the first partition of a target block device, in chunks of at
 * most 131072 bytes, and reports progress through a callback. The copy offset, the cancel flag and
 * the progress timing all live in DeviceManager, so the loop picks up at whatever bytesWritten
 * holds when run starts. Pause and cancel are checked once before setup and again before each
 * chunk. Any failure leaves run as an exception, and outside debug mode it becomes
 * ArchiveRemovedException.
 */
package unnamed

import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

/**
 * The two Ref holders are read when they are needed rather than copied, and buffer is reused for
 * every chunk, so it receives up to 131072 bytes at a time.
 */
class PartitionCopyTask(
    private val targetRef: Ref.ObjectRef<BlockDevice2?>,
    private val sourceRef: Ref.ObjectRef<BlockRegion?>,
    private val sourceSizeHint: Long,
    private val buffer: ByteArray,
    private val resultMap: HashMap<String, Any>,
    private val progressCallback: (HashMap<String, Any>) -> Unit
) {

    suspend fun run(): OperationResult {
        try {
            // Cancelling before setup skips the partition lookup entirely.
            if (DeviceManager.cancelled)
                throw AbortException(0)

            // Wait while processing is paused
            while (PauseState.current().paused)
                delay(100.milliseconds)

            // Only entry 0 of the partition table is used, and it sets the start and end of the
            // region being written.
            val partitionEntries = DeviceManager.getPartitionTableEntries(targetRef.element)
                ?: throw Exception("Failed to retrieve partition table entries for target device")

            val targetDevice = targetRef.element ?: throw ArchiveRemovedException(0)
            val regionStart = partitionEntries[0].startOffset()
            val regionEnd = partitionEntries[0].endOffset()
            val targetRegion = BlockRegion(targetDevice, regionStart, regionEnd)
            val targetSize = targetRegion.getSize()
            if (targetSize <= 0L)
                throw Exception("Failed to get target partition size")

            val sourceDevice = sourceRef.element ?: throw Exception("Failed to get source size")

            val sourceSize = sourceDevice.getSize()
            // The whole source has to fit inside the partition, or nothing is copied.
            if (sourceSize > targetRegion.getSize())
                throw Exception("Failed: Source size larger than target partition size")

            // Both divisors are clamped to at least 1, so a size of zero can't make the percentage
            // math divide by zero.
            val sourceSizeF = maxOf(sourceSize, 1L).toFloat()
            val adjustedSourceSize = maxOf(sourceSizeHint, 1L).toFloat()

            // The same DeviceManager.bytesWritten value is both the read offset in the source and
            // the write offset in the region, and it also ends the loop.
            while (DeviceManager.bytesWritten < sourceSize) {
                if (DeviceManager.cancelled)
                    throw AbortException(0)

                while (PauseState.current().paused)
                    delay(100.milliseconds)

                // For example, with sourceSize 300000 and bytesWritten 262144, this gives
                // min(131072, 37856) = 37856, the final partial chunk.
                val readSize = minOf(131072L, sourceSize - DeviceManager.bytesWritten).toInt()
                // The source Ref is read again for each chunk, so if it is cleared mid-copy, that
                // chunk fails.
                val sourceDevice2 = sourceRef.element ?: throw Exception("Null File Block Device")
                val bytesRead = sourceDevice2.readAsync(DeviceManager.bytesWritten, buffer, readSize)
                if (bytesRead < 0)
                    throw Exception("Failed to read data from source")

                // Only the bytesRead bytes just filled are written, starting at buffer offset 0.
                val bytesWritten = targetRegion.write(DeviceManager.bytesWritten, buffer, 0, bytesRead)
                if (bytesWritten < 0)
                    throw Exception("Failed to write data to target")

                // The cursor advances by the count actually written, which may differ from
                // readSize.
                DeviceManager.bytesWritten += bytesWritten

                val currentTime = System.currentTimeMillis()
                val totalElapsed = currentTime - DeviceManager.lastProgressTime

                // Report progress at most every 500 ms
                if (totalElapsed >= 500) {
                    val written = DeviceManager.bytesWritten
                    val bytesDelta = written - DeviceManager.lastProgressBytes
                    // For example, 2,000,000 bytes over 500 ms gives 2,000,000 * 1000 / 500 =
                    // 4,000,000 bytes per second.
                    val speed = if (totalElapsed <= 0L) 0L else bytesDelta * 1000L / totalElapsed

                    val sourceProgress = written * 100.0f / sourceSizeF
                    // The two halves are weighted equally: at 50% of the source and
                    // stageProgressBytes equal to half of sourceSizeHint, this gives 0.5 * 50 + 50
                    // * 0.5 = 50.
                    val totalProgress = 0.5f * sourceProgress + DeviceManager.stageProgressBytes * 100.0f / adjustedSourceSize * 0.5f

                    resultMap["currentProgress"] = String.format(Locale.US, "%.2f", sourceProgress)
                    resultMap["totalProgress"] = String.format(Locale.US, "%.2f", totalProgress)
                    resultMap["speed"] = speed
                    progressCallback(resultMap)

                    DeviceManager.lastProgressTime = currentTime
                    DeviceManager.lastProgressBytes = DeviceManager.bytesWritten
                }
            }

        } catch (ex: Exception) {
            // Unless debugMode holds true, every error is reported as ArchiveRemovedException(0),
            // so the original message is only seen in debug mode.
            if (ex is ArchiveRemovedException || ReflectionHolder.debugMode.value != true)
                throw ArchiveRemovedException(0)
            else
                throw ex
        }
        // Success is returned only when the loop has copied sourceSize bytes without throwing.
        return OperationResult(ResultStatus.SUCCESS)
    }
}
