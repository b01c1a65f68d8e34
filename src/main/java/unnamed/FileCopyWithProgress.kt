/*
 * Copies a source file to a block device in buffer-sized chunks, starting from and advancing the
 * shared WriteState.offset. Each pass waits while the app is paused and re-fetches the device into
 * deviceRef. At most every 500 ms it reports percent and bytes per second through onProgress. It
 * returns null on end of file or a short write, otherwise a CANCELED or SUCCESS result.
 */
package unnamed

import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

suspend fun copyWithProgress(
    totalSize: Long,
    file: UriRandomAccessFile,
    buffer: ByteArray,
    deviceRef: Ref.ObjectRef<BlockDevice2>,
    progressMap: HashMap<String, Any>,
    onProgress: (HashMap<String, Any>) -> Unit
): Any? {
    // If totalSize is 0 or the offset has already reached it, the loop is skipped and the result
    // depends only on cancellation.
    while (WriteState.offset < totalSize && !WriteState.isCancelled) {
        while (AppContext.get().isPaused) {
            delay(100.milliseconds)
        }
        file.seek(WriteState.offset)

        val bytesRead = file.read(buffer)
        // A zero-byte read retries the same offset without advancing.
        if (bytesRead <= 0) {
            if (bytesRead < 0) { 
                Logger.error("DDW001: End of file reached")
                return null
            }
            continue
        }

        // The device is fetched again for every chunk, and a null device throws
        // ArchiveRemovedException.
        deviceRef.element = UsbPermissionHelper.getStateController() ?: throw ArchiveRemovedException(0)
        val bytesWritten = deviceRef.element.write(WriteState.offset, buffer, 0, bytesRead)
        if (bytesWritten != bytesRead) {
            Logger.error("DDW002: Write size mismatch")
            return null
        }

        WriteState.offset += bytesRead

        val now = System.currentTimeMillis()
        val elapsed = now - WriteState.lastUpdateTime
        if (elapsed >= 500) {
            // For example, an offset of 50,000,000 out of 200,000,000 reports "25.00".
            val progress = (WriteState.offset.toFloat() / totalSize.toFloat()) * 100f
            // For example, 10,000,000 bytes written since the last report over 500 ms gives
            // 20,000,000 bytes per second.
            val speed = (WriteState.offset - WriteState.lastUpdateOffset).let { if (elapsed > 0) (it * 1000 / elapsed) else 0L }

            progressMap["totalProgress"] = String.format(Locale.US, "%.2f", progress)
            progressMap["speed"] = speed
            onProgress(progressMap)

            WriteState.lastUpdateTime = now
            WriteState.lastUpdateOffset = WriteState.offset
        }
    }
    while (AppContext.get().isPaused) {
        delay(100.milliseconds)
    }
    // Cancellation is checked after the pause wait, so a cancel that stops the loop yields
    // CANCELED.
    return if (WriteState.isCancelled) {
        FormatResult(ResultCode.CANCELED)
    } else {
        FormatResult(ResultCode.SUCCESS)
    }
}
