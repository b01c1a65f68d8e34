/*
 * Copies one archive item's bytes onto a block device. extract() picks the item's source, skips
 * directories and empty items, and passes a shared buffer, fill counter and position holder to a
 * BlockWriteStream that the archive library feeds through extractSlow. After extraction,
 * writeBlockWithRetries writes any bytes still in the buffer, advances the position and reports
 * progress. Failures that are not aborts become an exception naming the file, and aborts are
 * rethrown as AbortException(0).
 */
package unnamed

import com.torbera.sevenzipjbinding.IInArchive
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

class ArchiveExtractionTask(
    private val archive: ExtractTask,
    private val volume: BlockDevice2,
    private val source: ArchiveHandle?,
    private val firstCallback: ExtractCallback,
    private val secondCallback: ExtractCallback,
    private val progress: Progress,
) {
    companion object {
        /**
         * 2 shl 20 is 2,097,152 bytes, twice the 1,048,576-byte flush threshold passed to the
         * stream.
         */
        private const val BUFFER_SIZE = 2 shl 20  // 2 MB
        private const val FLUSH_THRESHOLD = 1 shl 20  // 1 MB
        private const val MAX_RETRIES = 3

        /**
         * Writes the buffered bytes to the volume, retrying up to [MAX_RETRIES] times.
         */
        internal suspend fun writeBlockWithRetries(
            filled: IntHolder,
            volume: BlockDevice2,
            position: LongHolder,
            buffer: Ref.ObjectRef<ByteArray>,
            progress: Progress?,
        ) {
            if (filled.value <= 0) return

            var retries = 0
            var bytesWritten = -1
            var done = false

            // A short write counts as a failed attempt too; three short writes of 500 out of 1000
            // bytes end the loop with done false and retries at 3.
            while (retries < MAX_RETRIES && !done) {
                try {
                    bytesWritten = volume.write(
                        position.value,
                        buffer.element,
                        0,
                        filled.value,
                    )
                    if (bytesWritten >= 0 && bytesWritten == filled.value) {
                        done = true
                    } else if (++retries < MAX_RETRIES) {
                        delay(100.milliseconds)
                    }
                } catch (e: Exception) {
                    if (++retries >= MAX_RETRIES) {
                        // An exception on the third attempt ends the method here, keeping the last
                        // error as the cause.
                        throw Exception("Failed to write to block device after 3 attempts", e)
                    }
                    delay(100.milliseconds)
                }
            }

            // Reached after success or after three attempts that all returned without throwing; a
            // non-negative count that differs from filled.value gives the incomplete-write error.
            if (bytesWritten >= 0) {
                val expected = filled.value
                if (bytesWritten == expected) {
                    // Only a full write moves the position and clears filled, so the next fill
                    // starts again at index 0 of the buffer.
                    position.value += bytesWritten
                    progress?.update(position.value)
                    filled.value = 0
                    return
                }
                throw Exception(
                    "Incomplete write after $retries retries: expected $expected bytes, " +
                            "wrote $bytesWritten bytes"
                )
            }
            // Reached when the last attempt returned a negative count.
            throw Exception("Error writing to block device after $retries retries")
        }
    }

    /**
     * Extracts the archive item to the volume.
     */
    suspend fun extract() {
        // A non-null source from the constructor replaces the task's own source.
        archive.source = source ?: archive.source
        if (archive.isDirectory) return

        val size = archive.size
        if (size == 0L) return

        try {
            progress.start(size)

            val position = LongHolder(0)
            val buffer = Ref.ObjectRef<ByteArray>()
            buffer.element = ByteArray(BUFFER_SIZE)
            val filled = IntHolder(0)

            // If there is no source or archive, nothing is extracted; filled stays 0, so no write
            // is made and progress still finishes.
            val inputArchive: IInArchive? = archive.source?.archive
            inputArchive?.simpleInterface
                ?.getArchiveItem(archive.index)
                ?.extractSlow(
                    BlockWriteStream(
                        secondCallback,
                        firstCallback,
                        buffer,
                        filled,
                        FLUSH_THRESHOLD,
                        volume,
                        position,
                        progress,
                        0,
                    )
                )

            // Flush whatever is left in the buffer
            if (filled.value > 0) {
                writeBlockWithRetries(filled, volume, position, buffer, progress)
            }

            progress.finish()
        } catch (e: Exception) {
            // The message carries only the last path segment, so "a/b/c.img" is reported as
            // "c.img".
            if (e !is AbortException && !DiskBootSetup.isAborted) {
                throw Exception("Failed to extract file: " + archive.path.substringAfterLast("/"))
            }
            // Any abort, whether thrown or flagged in DiskBootSetup, leaves as AbortException(0).
            throw AbortException(0)
        }
    }
}
