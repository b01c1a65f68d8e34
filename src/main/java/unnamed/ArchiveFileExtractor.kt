/*
 * Streams one archive item into a file handle and reports its progress. extract skips the task
 * when it is flagged or has zero size. Otherwise it builds shared state and hands all of it to
 * ItemExtractCallback for extractSlow: a ChunkState holding the next file offset, a Ref around a 2
 * MiB buffer, and a RetryCounter holding the count of buffered bytes. Bytes still counted
 * afterwards are written by writeWithRetries before completion is reported.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

class ArchiveFileExtractor(
    private val task: ExtractTask,
    private val writer: FileHandle,
    private val sink: ColorProvider,
    private val progress: ColorProvider,
    private val session: ProgressReporter
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored, so running the object as a coroutine block only calls
     * extract.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = extract()


    // Writes the buffered bytes at the current offset, trying up to three times.
    private suspend fun writeWithRetries(
        sink: RetryCounter,
        file: FileHandle,
        chunk: ChunkState,
        buffer: Ref.ObjectRef<ByteArray>,
        progress: ProgressReporter?
    ) {
        // Here sink is the RetryCounter argument, which shadows the class field of the same name.
        // A count of zero or less means nothing is buffered.
        if (sink.remaining <= 0) return

        var writeResult: Int = -1
        var attempts = 0
        var written = false

        // A negative result, a result shorter than the count, or an exception each use up an
        // attempt. The 100 ms wait comes only between attempts, and an exception on the third
        // attempt is rethrown unchanged.
        while (attempts < 3 && !written) {
            try {
                writeResult = file.pwrite(
                    chunk.nextOffset,
                    buffer.element,
                    0,
                    sink.remaining
                )

                if (writeResult >= 0 && writeResult == sink.remaining) {
                    written = true
                } else {
                    attempts++
                    if (attempts < 3) { // Only delay if not last retry
                        delay(100.milliseconds)
                    }
                }
            } catch (e: Exception) {
                attempts++
                if (attempts >= 3) throw e
                delay(100.milliseconds)
            }
        }

        // The offset advances and remaining resets only after a full write; otherwise a log
        // entry is made and an exception is thrown.
        if (writeResult >= 0) {
            val expected = sink.remaining
            if (writeResult == expected) {
                // Example: offset 4,194,304 plus 1,048,576 written bytes becomes 5,242,880, and
                // that value is reported as progress.
                chunk.nextOffset += writeResult.toLong()
                progress?.reportProgress(chunk.nextOffset)
                sink.remaining = 0
                return
            }
            Logger.e("Incomplete write after $attempts retries: expected $expected bytes, wrote $writeResult bytes")
        } else {
            Logger.e("Error writing to file after $attempts retries")
        }
        throw Exception("Incomplete write after $attempts retries")
    }

    suspend fun extract() {
        try {
            if (task.skip) return
            if (task.size == 0L) return
            session.reportRestart(task.size)

            val chunk = ChunkState(0)
            val buffer: Ref.ObjectRef<ByteArray> = Ref.ObjectRef()
            buffer.element = ByteArray(2 * 1024 * 1024) // 2MB buffer
            val retry = RetryCounter(0)

            // If open or any lookup in this chain yields null, extractSlow is not called and the
            // code goes straight on to the flush and the completion report.
            task.archive
                .open()
                ?.simpleInterface
                ?.getArchiveItem(task.itemIndex)
                ?.extractSlow(
                    ItemExtractCallback(
                        progress,
                        sink,
                        buffer,
                        retry,
                        1 * 1024 * 1024,
                        writer,
                        chunk,
                        session,
                        1
                    )
                )

            // Flush whatever is still buffered after extraction
            if (retry.remaining > 0) {
                writeWithRetries(
                    retry,
                    writer,
                    chunk,
                    buffer,
                    this.session
                )
            }

            session.reportCompletion()

        } catch (e: Exception) {
            // Any failure, including one from the final flush, becomes AbortException(0) if it was
            // an abort or DiskBootSetup.isRunning is set. Otherwise it becomes a plain exception
            // naming the item path joined with slashes.
            if (e is AbortException || DiskBootSetup.isRunning) throw AbortException(0)
            throw Exception("Failed to extract file: ${task.path.joinWith("/")}")
        }
    }
}
