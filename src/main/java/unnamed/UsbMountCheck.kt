/*
 * One class holds two USB readiness checks, and each constructor fills only the fields its own
 * check needs. The reader form compares bytes read at an offset with expected bytes. The device
 * form waits for Android storage volumes to leave busy states by polling the sm list-volumes
 * command. It uses the device's lastHandle as a ten-second throttle between runs.
 */
package unnamed

import com.torbera.blockdevice.usb.UsbNativeCommunication
import java.util.Locale
import java.util.regex.Pattern
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

class UsbMountCheck private constructor(
    private val reader: BlockDeviceReader?,
    private val device: UsbNativeCommunication?,
    private val expectedLength: Int,
    private val offsetToRead: Long,
    private val expected: ByteArray?
) {

    constructor(expectedLength: Int, offsetToRead: Long, reader: BlockDeviceReader, expected: ByteArray) :
        this(reader, null, expectedLength, offsetToRead, expected)

    constructor(device: UsbNativeCommunication) : this(null, device, 0, 0L, null)

    // reads expectedLength bytes at offsetToRead and compares them with the expected bytes
    suspend fun check(): Boolean {
        return try {
            val data = ByteArray(expectedLength)
            val n = reader!!.read(offsetToRead, data, expectedLength)
            // A short read or a mismatch returns false, and so does any exception, including a
            // missing reader on an instance built from a device.
            n == expectedLength && data.contentEquals(expected)
        } catch (e: Exception) {
            false
        }
    }

    // waits while any volume reported by "sm list-volumes" is in a busy state
    suspend fun waitForVolumes() {
        val t = System.currentTimeMillis()
        // Skips the whole wait if the previous run began less than 10 s ago; for example, a
        // lastHandle 4000 ms before now returns without polling or updating lastHandle.
        if (t - device!!.lastHandle < 10000L) return

        val xKeywords = setOf("checking", "formatting", "ejecting", "mounting", "preparing", "scanning")
        var i = 1
        // At most five listings are taken, with a one-second pause after each one that still shows
        // a busy state.
        while (i < 6) {
            var hasKws = false
            try {
                val out: String? = runCatching {
                    val p = ProcessBuilder("sm", "list-volumes").redirectErrorStream(true).start()
                    try {
                        p.outputStream.close()
                        p.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    } finally {
                        p.destroy()
                        p.waitFor()
                    }
                }.getOrNull()

                if (out != null && !out.isBlank()) {
                    val lines: List<String> = out.lines()
                    outer@ for (raw in lines) {
                        val line = raw.trim()
                        val parts: List<String> = line.split(Pattern.compile("\\s+")).toList()
                        val lower = parts.map { it.lowercase(Locale.ROOT) }
                        for (idx in lower.indices) {
                            if (xKeywords.contains(lower[idx])) {
                                // a state followed by "null" or "false" is not active
                                val next = lower.getOrNull(idx + 1)
                                // For example, the tokens "mounting null" are skipped and the scan
                                // goes on, while "mounting" at the end of a line counts as busy.
                                if (next != null && (next == "null" || next == "false")) continue
                                hasKws = true
                                break@outer
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.message
                break
            }
            if (!hasKws) break
            delay(1000.toDuration(DurationUnit.MILLISECONDS))
            i++
        }
        // Stores this run's start time rather than its end time, so the throttle counts from when
        // the wait began.
        device.lastHandle = t
    }
}
