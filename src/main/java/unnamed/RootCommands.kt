package unnamed

import java.util.concurrent.TimeUnit

/** What a root shell command printed, and whether it exited with 0. */
class CommandResult(val success: Boolean, val output: String)

/** A root-shell lookup that worked, with what it found. */
class ShellSuccess(val value: Any?)

/** A root-shell lookup that failed, and why. */
class SdCardInfo(val message: String, val error: Throwable? = null)

/** A block device that the root shell found: its size in bytes, sector size, node and name. */
class DeviceConfig(
    val partitionSize: Long, val blockSize: Int, val devicePath: String,
    val deviceName: String, val partitionType: String
)

val RootUtils.instance: RootUtils get() = this

/** Runs the command in a root shell; a timeout of 0 waits for it to end. */
fun RootUtils.runCommand(command: String, timeoutMs: Long): CommandResult {
    return try {
        val process = ProcessBuilder("su", "-c", command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        val ended = if (timeoutMs > 0) process.waitFor(timeoutMs, TimeUnit.MILLISECONDS) else { process.waitFor(); true }
        if (!ended) process.destroy()
        CommandResult(ended && process.exitValue() == 0, output)
    } catch (e: Exception) {
        CommandResult(false, e.message ?: "")
    }
}

fun RootUtils.isCommandAvailable(command: String): Boolean = runCommand("command -v $command", 0L).success
