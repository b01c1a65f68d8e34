package unnamed

import androidx.lifecycle.MutableLiveData
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

typealias SdCardDevice = SdCardBlockDevice
typealias DeviceWriter = SdCardBlockDevice
typealias DeviceShell = SdCardBlockDevice
typealias DeviceEntry = DeviceConfig

/** The card's node opened for reading and writing. */
class DeviceFile(val file: File, val size: Long) {
    private var raf: RandomAccessFile? = null
    var failed = false

    fun open() {
        raf = try {
            RandomAccessFile(file, "rw")
        } catch (e: Exception) {
            failed = true
            null
        }
    }

    fun read(length: Int, offset: Long, buffer: ByteArray): Int {
        val f = raf ?: return -1
        f.seek(offset)
        return f.read(buffer, 0, length)
    }

    fun write(length: Int, offset: Long, buffer: ByteArray): Int {
        val f = raf ?: return -1
        f.seek(offset)
        f.write(buffer, 0, length)
        return length
    }

    fun close() {
        raf?.close()
        raf = null
    }
}

/**
 * The phone's SD card as a block device, reached through root (initializeWriter prepares it). Where
 * SELinux lets the node be opened after chmod, blocks go straight to it; else each request runs the
 * write command (dd) in this device's root shell, through a staging file.
 */
class SdCardBlockDevice(val deviceInfo: DeviceConfig) : BlockDevice {
    val info get() = deviceInfo
    val config get() = deviceInfo

    /** Held while a command runs in this device's shell. */
    val lock = Mutex()
    var shell: ShellProcess? = null

    /** The monitor's own root shell, which it probes to see that root stays. */
    val streams by lazy { ShellProcess.start().also { monitorShell = it } }
    private var monitorShell: ShellProcess? = null

    /** True once the device is ready for use. */
    @JvmField
    val flagState = MutableLiveData(false)

    var initialized = false
    var released = false
    var directAccess = false
    var deviceFile: DeviceFile? = null
    var writeCommand = "dd"
    var hasWriteCommand = false
    var monitorStarted = false

    val running get() = shell?.process?.isAlive == true
    val closed get() = released

    fun probeCommand() = "echo alive"

    /** Starts a new root shell for this device, where su starts. */
    fun resetState() {
        shell?.close()
        shell = runCatching { ShellProcess.start() }.getOrNull()
        initialized = false
        released = false
    }

    /** Unmounts whatever the phone mounted from the card. */
    suspend fun unmountAll() {
        val path = deviceInfo.path
        executeWithRetry(this, "for m in \$(grep '^$path' /proc/mounts | cut -d' ' -f2); do umount \$m; done", true, 10000L)
    }

    /** Lets the card be written: its read-only flag off, where blockdev can. */
    suspend fun prepareDevice() {
        executeWithRetry(this, "blockdev --setrw '${deviceInfo.path}'", true, 10000L)
    }

    /** The first dd the phone's shell has that copies a block, or null. */
    suspend fun detectWriteCommand(): String? = listOf("dd", "toybox dd", "busybox dd").firstOrNull {
        executeWithRetry(this, "$it if=/dev/zero of=/dev/null bs=512 count=1", true, 10000L).success
    }

    fun canWriteWithoutCommand() = deviceFile != null

    /** The shell that reaches the card. */
    val connection get() = shell

    /** Whether the card's node is still there. */
    suspend fun isAvailable() = !released && executeWithRetry(this, "[ -e '${deviceInfo.path}' ]", true, 10000L).success

    suspend fun checkDeviceExists() = isAvailable()

    /** Flushes what was written before the card is let go. */
    suspend fun prepare() {
        executeWithRetry(this, "sync", true, 30000L)
    }

    fun shutdown() = cleanup()

    fun cleanup() {
        deviceFile?.close()
        deviceFile = null
        shell?.close()
        shell = null
        monitorShell?.close()
        initialized = false
        released = true
    }

    override fun isClosed() = released

    override fun getSize() = deviceInfo.size

    override fun getBlockSize() = deviceInfo.blockSize

    override fun read(length: Int, offset: Long, buffer: ByteArray): Int {
        deviceFile?.let { return it.read(length, offset, buffer) }
        val stage = File.createTempFile("sdcard", ".blk")
        try {
            if (!runDd("if='${deviceInfo.path}' of='$stage'", "skip", length, offset)) return -1
            val data = stage.readBytes()
            data.copyInto(buffer, 0, 0, minOf(length, data.size))
            return minOf(length, data.size)
        } finally {
            stage.delete()
        }
    }

    override fun write(length: Int, offset: Long, buffer: ByteArray): Int {
        deviceFile?.let { return it.write(length, offset, buffer) }
        val stage = File.createTempFile("sdcard", ".blk")
        try {
            stage.writeBytes(buffer.copyOf(length))
            return if (runDd("if='$stage' of='${deviceInfo.path}' conv=notrunc,fsync", "seek", length, offset)) length else -1
        } finally {
            stage.delete()
        }
    }

    /** Copies length bytes at the offset (whole blocks where they line up) and waits for dd's end. */
    private fun runDd(files: String, position: String, length: Int, offset: Long): Boolean = runBlocking {
        val bs = if (offset % blockSize == 0L && length % blockSize == 0) blockSize else 1
        val marker = "DD_DONE_${System.nanoTime()}"
        lock.withLock {
            val proc = shell ?: return@withLock false
            while (proc.stdout.available() > 0) proc.stdout.skip(proc.stdout.available().toLong())
            proc.stdin.writeBytes("$writeCommand $files bs=$bs $position=${offset / bs} count=${length / bs} 2>&1; echo $marker\n")
            proc.stdin.flush()
            readDdMarker(proc, 30000L, marker) != null
        }
    }
}

/** Reads a command's output up to the end marker, then its status: "COMMAND_SUCCESS" and the exit code. */
fun readCommandResult(proc: ShellProcess, endMarker: String): CommandResult {
    val input = proc.stdout.bufferedReader()
    val output = StringBuilder()
    var line = input.readLine()
    while (line != null && line != endMarker) {
        output.append(line).append('\n')
        line = input.readLine()
    }
    var status = input.readLine()
    val succeeded = status == "COMMAND_SUCCESS"
    if (succeeded) status = input.readLine()
    return CommandResult(succeeded, output.toString().trim(), "", status?.trim()?.toIntOrNull() ?: -1)
}

object Failures {
    /** Throws the failure, with the error that caused it. */
    fun raise(message: String, cause: Throwable): Nothing = throw java.io.IOException(message, cause)
}
