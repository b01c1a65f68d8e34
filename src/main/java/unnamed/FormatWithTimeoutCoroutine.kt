/*
 * Formats a block device with an optional time limit. Kind 0 runs FormatVerifyTask on the IO
 * dispatcher and returns its result. Any other kind calls this function again with kind 0 inside
 * withTimeoutOrNull, and reports expiry as IOException("Format Time Out").
 */
package unnamed

import android.app.Application
import java.io.IOException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

suspend fun formatWithTimeout(
    kind: Int,
    format: FileSystemType,
    handle: BlockDevice2,
    value: Int,
    name: String,
    dataRemaining: Boolean,
    option: Boolean?,
    bootImageInfo: BootImageInfo,
    app: Application,
    flag: Boolean,
): FormatResult? {
    return when (kind) {
        0 -> withContext(Dispatchers.IO) {
            FormatVerifyTask(format, handle, value, name, dataRemaining, option, bootImageInfo, app, flag).run()
        }
        else -> {
            val deviceId = handle
            val formatLabel = format
            try {
                // File system types with ordinals 6 to 9 have no time limit.
                val timeoutMs: Long = when (formatLabel.ordinal) {
                    // Long.MAX_VALUE milliseconds leaves the format effectively unbounded; every
                    // other ordinal gets 900_000 ms, which is 15 minutes.
                    6, 7, 8, 9 -> Long.MAX_VALUE
                    else -> 900_000L
                }
                // withTimeoutOrNull yields null on expiry, but also when the kind 0 call itself
                // returns null, so both cases end in the same IOException.
                withTimeoutOrNull(timeoutMs.milliseconds) {
                    formatWithTimeout(0, formatLabel, deviceId, value, name, dataRemaining, option, bootImageInfo, app, flag)
                } ?: throw IOException("Format Time Out")
            } catch (e: TimeoutCancellationException) {
                // Converts a timeout cancellation raised here into the same IOException, so
                // callers see one error type.
                throw IOException("Format Time Out")
            }
        }
    }
}
