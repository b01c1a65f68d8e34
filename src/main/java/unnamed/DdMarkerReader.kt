/*
 * Waits for a marker line in a shell process's output. It polls the stream so that the suspend
 * function can give up when no new line arrives in time. It returns Unit when a line contains the
 * marker. It returns null on a stall, at end of stream, or on a line that looks like a dd or shell
 * error.
 */
package unnamed

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay

suspend fun readDdMarker(shellProcess: ShellProcess, readDataTimeoutMillis: Long, marker: String): Unit? {
    val inputStream = shellProcess.stream

    val bufferedReader = BufferedReader(
        InputStreamReader(inputStream, CharsetHolder.charset),
        8192

    )

    // Таймаут отсчитывается от последней прочитанной строки
    var timeStart = System.currentTimeMillis()

    while (true) {
        // For example, with a 5000 ms timeout, a line that arrives at 4900 ms resets the clock, so
        // the check fails only after 5000 more idle ms.
        if (System.currentTimeMillis() - timeStart > readDataTimeoutMillis) {
            Logger.error("Marker read stall timeout")
            break
        }
        // Checking ready() first lets the coroutine suspend for 50 ms instead of blocking in
        // readLine, so the timeout check keeps running.
        if (!bufferedReader.ready()) {
            delay(50.milliseconds)
            continue
        }
        val line = bufferedReader.readLine() ?: run {
            Logger.error("End of stream while reading marker")
            break
        }
        // The error checks run before the marker check, so a line that holds both an error phrase
        // and the marker counts as a failure.
        if ( // Типичные сообщения об ошибках от dd и оболочки
            StringUtils.containsIgnoreCase(line, "error", true)
            || StringUtils.containsIgnoreCase(line, "failed", true)
            || StringUtils.containsIgnoreCase(line, "no such file", true)
            || StringUtils.containsIgnoreCase(line, "permission denied", true)
            || StringUtils.containsIgnoreCase(line, "read-only file system", true)
            || StringUtils.containsIgnoreCase(line, "operation not permitted", true)
            || StringUtils.containsIgnoreCase(line, "device or resource busy", true)
            || StringUtils.containsIgnoreCase(line, "no space left on device", true)
            || StringUtils.containsIgnoreCase(line, "input/output error", true)
            || StringUtils.containsIgnoreCase(line, "bad address", true)
            || StringUtils.containsIgnoreCase(line, "invalid argument", true)
        ) {
            Logger.error("dd failed: $line")
            break
        }
        if (StringUtils.containsIgnoreCase(line, marker, true)) return Unit
        timeStart = System.currentTimeMillis()
    }

    return null
}
