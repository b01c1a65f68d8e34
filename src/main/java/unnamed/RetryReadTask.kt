/*
 * Reads a block range up to five times, pausing 500 ms after failed attempts. It rethrows the last
 * exception only if no attempt succeeded.
 */
package unnamed

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

internal class RetryReadTask(
    private val kind: Int,
    private val device: BlockDevice,
    private val position: Long,
    private val buffer: ByteArray,
    private val bufferOffset: Int,
    private val length: Int
) {
    suspend fun run(): Boolean {
        var lastException: Exception? = null
        var success = false
        for (attempt in 1..5) {
            if (success) break
            try {
                val task = ReadBlockTask(device, position, buffer, bufferOffset, length, null, kind)
                success = device.execute(task)
            } catch (e: Exception) {
                // A thrown attempt marks the device broken, which forces the pause even after a
                // later success while broken remains set.
                device.broken = true
                lastException = e
            }
            // Pause after every attempt unless it succeeded on a device not marked as broken
            if (device.broken || !success) {
                delay(500.toDuration(DurationUnit.MILLISECONDS))
            }
        }
        // When every attempt returned false without throwing, false is returned instead of an
        // exception.
        if (!success && lastException != null) throw lastException
        return success
    }
}
