/*
 * Runs a shell command on a device's long-lived shell process, with up to three attempts. Each
 * attempt holds the device lock, drains leftover output and writes the command. When an exit code
 * is expected, it waits up to timeoutMs for readCommandResult. A timeout or any exception becomes
 * a failed CommandResult with exit code -1.
 */
package unnamed

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun executeWithRetry(
    device: SdCardDevice,
    command: String,
    expectExitCode: Boolean,
    timeoutMs: Long
): CommandResult {
    var attempt = 0
    var lastError: CommandResult? = null

    while (attempt < 3) {
        attempt++
        val endMarker = "END_OF_COMMAND"
        val result = device.lock.withLock {
            try {
                device.shell?.let { proc ->
                    // Clear any pending response
                    while (proc.stdout.available() > 0) {
                        proc.stdout.skip(proc.stdout.available().toLong())
                    }

                    // Build command
                    val fullCommand = if (expectExitCode) {
                        "${command.trim()} 2>&1; ret=\$?; echo \"$endMarker\"; if [ \$ret -eq 0 ]; then echo \"COMMAND_SUCCESS\"; fi; echo \$ret\n"
                    } else {
                        "${command.trim()} 2>&1\n"
                    }

                    // The wrapped form merges stderr into stdout, then echoes the end marker, a
                    // success line only when the exit status is 0, and finally the status.
                    proc.stdin.writeBytes(fullCommand)
                    proc.stdin.flush()

                    if (expectExitCode) {
                        withTimeoutOrNull(timeoutMs.milliseconds) {
                            readCommandResult(proc, endMarker)
                        } ?: CommandResult(false, "", "Command timed out: $command", -1)
                    } else {
                        CommandResult()
                    }
                } ?: throw IOException("Device not initialized")
            } catch (e: Exception) {
                CommandResult(
                    false,
                    "",
                    when (e) {
                        is CommandTimeoutException, is TimeoutException -> "Command timed out"
                        is CancellationException -> "Command cancelled"
                        else -> e.message ?: "Unknown error"
                    },
                    -1
                )
            }
        }

        if (result.success) {
            return result
        }

        if (attempt < 3) {
            // The wait is 500 ms after the first failure and 1000 ms after the second; the third
            // failure returns at once.
            delay((attempt * 500L).milliseconds)
        }
        lastError = result
    }

    return lastError ?: CommandResult(false, "", "All retry attempts failed", -1)
}
