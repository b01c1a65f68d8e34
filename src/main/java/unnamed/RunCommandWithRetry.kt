/*
 * Runs a shell command through the shared root shell held by RootUtils, retrying with growing
 * pauses until one attempt succeeds or the retries run out. Before any attempt it probes the shell
 * with an echo and rebuilds it if a resource is missing or the probe throws. Each attempt holds
 * RootUtils.mutex, drains leftover output and wraps the command so that stderr is merged and an
 * end marker, an optional success line and the exit status follow. It then reads the reply under a
 * timeout through readLineCancellable, which polls instead of blocking so the timeout can
 * interrupt it.
 */
package unnamed

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

suspend fun runCommandWithRetry(
    command: String,
    maxRetries: Int,
    timeoutMs: Long
): CommandResult = withContext(Dispatchers.IO) {
    var retryCount = 0
    var lastResult: CommandResult? = null

    // Make sure the shell still answers; otherwise tear it down and start a new one
    val shell = RootUtils.shell
    try {
        if (shell.get() == null ||
            shell.get()?.process == null ||
            shell.get()?.writer == null ||
            shell.get()?.reader == null
        ) {
            throw IOException("Failed to initialize resources")
        }
        // The probe writes an empty echo and reads one line back; any exception from these calls
        // falls into the catch block, which rebuilds the shell.
        shell.get()?.writer?.writeBytes("echo\n")
        shell.get()?.writer?.flush()
        shell.get()?.reader?.let {
            BufferedReader(InputStreamReader(it, Charsets.UTF_8), 8192).readLine()
        }
    } catch (e: Exception) {
        // Each close sits in its own try, so a failure in one still lets the others and the
        // rebuild run.
        try {
            shell.get()?.writer?.close()
        } catch (ignored: Exception) {
        }
        try {
            shell.get()?.reader?.close()
        } catch (ignored: Exception) {
        }
        try {
            shell.get()?.process?.destroy()
        } catch (ignored: Exception) {
        }
        shell.set(null)
        RootUtils.initShell()
    }

    // With maxRetries of zero or less no attempt runs, and the fallback result at the end is
    // returned.
    while (retryCount < maxRetries) {
        retryCount++
        val result = RootUtils.mutex.withLock {
            val endMarker = "END_OF_COMMAND"
            val successMarker = "SUCCESS"
            val useEndMarker = true
            try {
                val shellResources = RootUtils.shell.get() ?: throw IOException("Failed to initialize resources")

                // Clear any pending output first
                while (shellResources.reader.available() > 0) {
                    shellResources.reader.skip(shellResources.reader.available().toLong())
                }

                val commandBuilder = StringBuilder()
                // Wrap command to check for test execution
                commandBuilder.append("{ echo -n \"test_start:\"; ")
                           .append(command.trim())
                           .append("; }")

                // Redirect stderr to stdout to catch all output
                commandBuilder.append(" 2>&1")

                if (useEndMarker) {
                    // ret keeps the grouped command's status. The bare echo starts the marker on
                    // its own line even if the output lacked a final newline. For a command
                    // exiting 0 the reply ends with END_OF_COMMAND, SUCCESS, 0; for exit 2 it ends
                    // with END_OF_COMMAND, 2.
                    commandBuilder.append("; ret=$?; ")
                    commandBuilder.append("echo; echo \"$endMarker\"; ")
                    commandBuilder.append("if [ \$ret -eq 0 ]; then echo \"$successMarker\"; fi; ")
                    commandBuilder.append("echo \$ret")
                }

                shellResources.writer.writeBytes(commandBuilder.append("\n").toString())
                shellResources.writer.flush()

                if (useEndMarker) {
                    // A null from withTimeoutOrNull becomes the timed-out result; unread output
                    // stays in the stream for the next drain.
                    withTimeoutOrNull(timeoutMs.toDuration(DurationUnit.MILLISECONDS)) {
                        // Read the output up to the end marker, then the optional success line and the exit code
                        val output = StringBuilder()
                        var line = readLineCancellable(shellResources)
                        while (line != null && line != endMarker) {
                            output.append(line).append('\n')
                            line = readLineCancellable(shellResources)
                        }
                        // When this line is SUCCESS the code is on the next line; otherwise this
                        // line is the code, and a missing or non-numeric value gives -1.
                        var statusLine = readLineCancellable(shellResources)
                        val succeeded = statusLine == successMarker
                        if (succeeded) {
                            statusLine = readLineCancellable(shellResources)
                        }
                        CommandResult(
                            success = succeeded,
                            output = output.toString().trim(),
                            error = "",
                            exitCode = statusLine?.trim()?.toIntOrNull() ?: -1
                        )
                    } ?: CommandResult(
                        success = false,
                        output = "",
                        error = "Command timed out: $command",
                        exitCode = -1
                    )
                } else {
                    CommandResult()
                }
            } catch (e: Exception) {
                val message = when (e) {
                    is TimeoutCancellationException, is TimeoutException -> "Command timed out"
                    is CancellationException -> "Command cancelled"
                    else -> e.message ?: "Unknown error"
                }
                CommandResult(success = false, output = "", error = message, exitCode = -1)
            }
        }

        lastResult = result
        if (result.success) {
            return@withContext result
        }

        // Wait a bit before retrying, longer after each attempt
        if (retryCount < maxRetries) {
            // The pause grows by 500 ms per attempt: 500 ms after the first, 1000 ms after the
            // second, and none after the last.
            delay((retryCount * 500L).toDuration(DurationUnit.MILLISECONDS))
        }
    }

    // lastResult is null only when no attempt ran.
    lastResult ?: CommandResult(
        success = false,
        output = "",
        error = "All retry attempts failed",
        exitCode = -1
    )
}

// Reads one line without blocking, so the surrounding timeout can cancel the wait.
private suspend fun readLineCancellable(shell: ShellProcess): String? {
    // Bytes are gathered before decoding, so a multi-byte UTF-8 character is never split.
    val bytes = ByteArrayOutputStream()
    while (true) {
        // Once the shell has exited, read returns at once, with the rest of its output or the end.
        if (shell.reader.available() > 0 || !shell.process.isAlive) {
            val b = shell.reader.read()
            if (b == -1) {
                // A partial last line is returned, and a trailing carriage return is trimmed from
                // CRLF output.
                return if (bytes.size() == 0) null else String(bytes.toByteArray(), Charsets.UTF_8).trimEnd('\r')
            }
            if (b == '\n'.code) {
                return String(bytes.toByteArray(), Charsets.UTF_8).trimEnd('\r')
            }
            bytes.write(b)
        } else {
            // This delay is the suspension point where a timeout cancellation takes effect.
            delay(10)
        }
    }
}
