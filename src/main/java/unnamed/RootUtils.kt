package unnamed

import java.io.DataOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex

enum class RootStatus { NOT_ROOTED, ROOTED_GRANTED, ROOTED_DENIED }

/** A command's outcome in a root shell: whether it exited 0, its output and its exit code. */
data class CommandResult(
    val success: Boolean = false,
    val output: String = "",
    val error: String = "",
    val exitCode: Int = -1,
)

class CommandTimeoutException(message: String) : Exception(message)

/** A running shell: commands go to stdin, their output comes back on stdout (stderr joined to it). */
class ShellProcess(val process: Process) {
    val stdin = DataOutputStream(process.outputStream)
    val stdout: InputStream = process.inputStream
    val writer get() = stdin
    val reader get() = stdout
    val stream get() = stdout

    fun close() {
        try {
            stdin.close()
        } catch (ignored: Exception) {
        }
        process.destroy()
    }

    companion object {
        /** The command that gives a root shell; the system property torbera.su names another. */
        val suCommand: String get() = System.getProperty("torbera.su") ?: "su"

        fun start() = ShellProcess(ProcessBuilder(suCommand).redirectErrorStream(true).start())
    }
}

/** Root access through su: absent, granted, or present and refused; and the shared root shell. */
object RootUtils {
    val instance get() = this

    /** The app's shared root shell, started on first use. */
    val shell = AtomicReference<ShellProcess?>()

    /** Held while a command is written to the shared shell and its output read back. */
    val mutex = Mutex()

    @JvmStatic
    fun checkRootStatus(): RootStatus {
        val process = try {
            ProcessBuilder(ShellProcess.suCommand, "-c", "id").redirectErrorStream(true).start()
        } catch (e: Exception) {
            return RootStatus.NOT_ROOTED
        }
        return if (outputWithin30s(process).contains("uid=0")) RootStatus.ROOTED_GRANTED else RootStatus.ROOTED_DENIED
    }

    /** The process's output once it exits; past 30 s it is destroyed and the output is empty. */
    fun outputWithin30s(process: Process): String {
        val output = AtomicReference("")
        val readerThread = Thread {
            try {
                output.set(process.inputStream.bufferedReader().readText())
            } catch (ignored: Exception) {
            }
        }
        readerThread.isDaemon = true
        readerThread.start()
        if (process.waitFor(30, TimeUnit.SECONDS)) readerThread.join() else process.destroy()
        return output.get()
    }

    fun initShell() {
        if (shell.get() == null) shell.set(ShellProcess.start())
    }

    /**
     * Runs the command in the root shell; a timeout of 0 means 30 seconds. The output loses the
     * "test_start:" mark that shows the command ran.
     */
    suspend fun runCommand(command: String, timeoutMs: Long): CommandResult {
        val result = runCommandWithRetry(command, 3, if (timeoutMs > 0L) timeoutMs else 30000L)
        return result.copy(output = result.output.removePrefix("test_start:"))
    }

    suspend fun isCommandAvailable(name: String): Boolean = runCommand("command -v $name", 0L).success
}

/** The root shell's checks. */
object RootShell {
    @JvmStatic
    fun isRootAvailable(): Boolean = RootUtils.checkRootStatus() == RootStatus.ROOTED_GRANTED

    /** SELinux enforces only where getenforce says so; a device without it is permissive. */
    @JvmStatic
    fun isSelinuxEnforcing(): Boolean = run("getenforce").trim().equals("Enforcing", ignoreCase = true)

    @JvmStatic
    fun setPermissions(path: String, mode: String, owner: String, group: String): Boolean =
        run("chmod $mode '$path' && chown $owner:$group '$path' && echo done").trim().endsWith("done")

    private fun run(command: String): String = try {
        RootUtils.outputWithin30s(ProcessBuilder(ShellProcess.suCommand, "-c", command).redirectErrorStream(true).start())
    } catch (e: Exception) {
        ""
    }
}
