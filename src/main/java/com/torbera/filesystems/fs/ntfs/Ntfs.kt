/*
 * Connects native NTFS code to a Java-side block device and gives app code file and volume
 * operations on that volume. Each public operation follows the same path: it checks that the
 * device is open, that the helper process lives or can be brought back through initializeNtfs, and
 * that the volume is mounted, then it normalizes the path and calls a synchronized external
 * function. Native code reads and writes the device through pread, pwrite, read, write, seek and
 * clearSectors. Shared state is device, position, the mounted and prepared flags, the open-file
 * and known-directory caches and helperProcess. Mounting, unmounting and initialization run under
 * lock.
 */
package com.torbera.filesystems.fs.ntfs

import android.app.Application
import android.os.Build
import android.os.Debug
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.min
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.BlockDevice
import unnamed.ErrorLogger
import unnamed.formatNtfs
import unnamed.initializeNtfs

object Ntfs {
    /**
     * Serializes mounting, unmounting and device initialization. Because it is reentrant, the
     * thread that holds it can take it again.
     */
    val lock = ReentrantLock()
    var device: BlockDevice? = null
    /**
     * Keyed by normalized path. Every mount attempt, unmount and reset clears it. On unmount, each
     * entry with a nonzero fileReference is closed natively first.
     */
    val openFiles = ConcurrentHashMap<String, NtfsFile>()
    /**
     * A single device cursor that read, write and seek share; it does not belong to any file.
     */
    var position: Long = 0
    /**
     * Set only from the result of ntfsNativeMount; cleared on unmount, reset, format and expand.
     */
    var mounted = false
    /**
     * mountIfPrepared will not mount while this is false; unmount, reset, format and expand each
     * clear it.
     */
    var prepared = false
    /** Set by the native side once the helper of a new session has answered. */
    var ready = false
    /** Counter that numbers the socket names of each helper launch. */
    var spare = 0

    /**
     * Gives -1 when there is no device.
     */
    @JvmStatic
    val blockSize: Int get() = device?.blockSize() ?: -1

    @JvmStatic
    val sectorCount: Long get() = device?.sectorCount() ?: -1L

    var retryCount = 0
    /**
     * The running helper; while it is null, helperAlive reports false and stopHelperIfHung does
     * nothing.
     */
    var helperProcess: Process? = null

    /**
     * First clears a hung helper and makes sure the helper file in nativeLibraryDir exists and is
     * executable by everyone. It then makes up to 6 attempts of at most 8 s each and returns the
     * first non-null IntArray. Between attempts it stops the helper and pauses 300 ms. It returns
     * null when the file is missing or every attempt fails.
     */
    suspend fun startHelper(app: Application, descriptors: IntArray): IntArray? {
        stopHelperIfHung()
        val helperPath = "${app.applicationInfo.nativeLibraryDir}/libutils.so"
        val helperFile = File(helperPath)
        if (!helperFile.exists()) return null
        if (!helperFile.canExecute()) helperFile.setExecutable(true, false)
        val maxRetries = 6
        repeat(maxRetries) { attempt ->
            val detailedLogs = attempt >= maxRetries / 2
            // A timeout and a null result both give null here, so both lead to a retry.
            val fds = withTimeoutOrNull(8000.milliseconds) {
                formatNtfs(app, helperPath, descriptors, detailedLogs) as IntArray?
            }
            if (fds != null) return fds
            stopHelperIfHung()
            delay(300.milliseconds)
        }
        return null
    }

    /**
     * Waits up to 3 s for the helper to exit; runInterruptible lets the timeout cancel the
     * blocking waitFor. A helper that exits in time keeps its reference. Only on timeout is it
     * killed (forcibly on API 26 and up) and dropped.
     */
    suspend fun stopHelperIfHung() {
        val exited = withTimeoutOrNull(3000.milliseconds) {
            runInterruptible { helperProcess?.waitFor() }
            // Makes the block non-null, so a null result can only mean a timeout; with no helper,
            // the block returns at once and counts as exited.
            Unit
        } != null
        if (!exited) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) helperProcess?.destroyForcibly()
            else helperProcess?.destroy()
            helperProcess = null
        }
    }

    // Used from several threads; a check-then-add holds the set's own lock.
    val knownDirs: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet(250))

    /**
     * Reads the private "pid" field by reflection. Returns null when the process is null, the
     * field is missing or the value is not an Int. Ordinary exceptions are ignored; other
     * throwables are logged.
     */
    fun processId(process: Process?): Int? {
        try {
            val value = process?.javaClass?.getDeclaredField("pid")?.let {
                it.isAccessible = true
                it.get(process)
            }
            if (value is Int) return value
        } catch (e: Exception) {
        } catch (e: Throwable) {
            ErrorLogger.log()
        }
        return null
    }

    /**
     * The whole check-and-add runs under the set's monitor. When the set reaches 500 entries it is
     * emptied before the add, so with 500 entries, adding "/a" leaves just {"/a"}.
     */
    fun addKnownDir(path: String) {
        val normalized = normalizePath(path)
        synchronized(knownDirs) {
            if (knownDirs.size >= 500) knownDirs.clear()
            if (!knownDirs.contains(normalized)) knownDirs.add(normalized)
        }
    }

    @JvmStatic
    @Synchronized
    external fun ntfsNativeVolumeSize(): Long

    @JvmStatic
    @Synchronized
    external fun ntfsNativeAvailableSpace(): Long

    /**
     * Fills list with the entries of path; listDir treats any result of 0 or more as success.
     */
    @JvmStatic
    @Synchronized
    external fun ntfsNativeListDir(list: MutableList<NtfsFile>, path: String): Int

    @JvmStatic
    @Synchronized
    external fun ntfsNativeOpenFile(path: String): Long

    @JvmStatic
    @Synchronized
    external fun ntfsNativeCloseFile(path: String, fileRef: Long): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeSetFileLength(fileRef: Long, path: String, length: Long): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeReadFromFile(data: ByteArray, path: String, offset: Long, size: Int, fileRef: Long): Int

    @JvmStatic
    @Synchronized
    external fun ntfsNativeWriteToFile(data: ByteArray, path: String, offset: Long, size: Int, fileRef: Long): Int

    @JvmStatic
    @Synchronized
    external fun ntfsNativeClearFileReference(fileRef: Long)

    /**
     * openFile reads stat[0] as the size and stat[2] == 1 as a directory.
     */
    @JvmStatic
    @Synchronized
    external fun ntfsNativeGetFileStat(stat: LongArray, path: String): Int

    @JvmStatic
    @Synchronized
    external fun ntfsNativeCreateFile(path: String, fileSize: Long): Long

    @JvmStatic
    @Synchronized
    external fun ntfsNativeCreateDir(path: String): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeDeleteFile(path: String): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeDeleteDir(path: String): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeRename(oldPath: String, newPath: String): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeExpand(): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeFormat(label: String, clusterSize: Int, quickFormat: Boolean): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeMount(): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeUnmount(): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeSetVolumeName(name: String): Boolean

    @JvmStatic
    @Synchronized
    external fun ntfsNativeGetVolumeName(data: ByteArray): Int

    @JvmStatic
    @Synchronized
    external fun ntfsNativeInitJni(cmdSock: Int, hwSock: Int, blockSize: Int, sectorCount: Long, ints: IntArray): Boolean

    @JvmStatic
    @Synchronized
    external fun initServer(sockName: String): Int

    @JvmStatic
    @Synchronized
    external fun acceptConnection(serverFd: Int): Int

    @JvmStatic
    @Synchronized
    external fun closeFd(fd: Int): Int

    @JvmStatic
    @Synchronized
    external fun killServers()

    fun mountLocked(): Boolean = lock.withLock { mountIfPrepared() }

    /**
     * A closed device or a dead helper gives false even when mounted is true. An existing mount
     * returns true and keeps the caches. After each mount attempt, successful or not, both caches
     * are cleared.
     */
    fun mountIfPrepared(): Boolean {
        if (!isDeviceOpen() || !helperAlive()) return false
        if (mounted) return true
        if (!prepared) return false
        mounted = ntfsNativeMount()
        openFiles.clear()
        knownDirs.clear()
        return mounted
    }

    /**
     * False when there is no device.
     */
    fun isDeviceOpen(): Boolean = device?.isClosed?.not() ?: false

    /**
     * Before API 26 there is no isAlive. exitValue throws while the process is still running, so
     * an exception means the helper is alive.
     */
    fun helperAlive(): Boolean {
        val p = helperProcess ?: return false
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            p.isAlive
        } else {
            try {
                p.exitValue(); false
            } catch (e: Exception) {
                true
            }
        }
    }

    fun unmountLocked() {
        lock.withLock {
            unmountIfMounted()
        }
    }

    /**
     * Gives true when nothing is mounted, and false, changing no state, when the device is closed
     * or the helper is dead. Open references are closed before the unmount. The unmount result is
     * ignored and the flags are cleared after it.
     */
    fun unmountIfMounted(): Boolean {
        if (!isDeviceOpen()) return false
        if (!mounted) return true
        if (!helperAlive()) return false
        openFiles.values.forEach { if (it.fileReference != 0L) ntfsNativeCloseFile(it.path, it.fileReference) }
        openFiles.clear()
        ntfsNativeUnmount()
        prepared = false
        mounted = false
        knownDirs.clear()
        return true
    }

    /**
     * If clearing any reference throws, it logs and returns at once, leaving device, flags and
     * caches as they were. Otherwise it drops all state and then blocks on IO for up to 3 s while
     * the helper is stopped.
     */
    fun reset() {
        for (file in openFiles.values) {
            if (file.fileReference != 0L) {
                try {
                    ntfsNativeClearFileReference(file.fileReference)
                } catch (e: Throwable) {
                    ErrorLogger.log()
                    return
                }
            }
        }
        openFiles.clear()
        device = null
        prepared = false
        mounted = false
        knownDirs.clear()
        runBlocking(Dispatchers.IO) { stopHelperIfHung() }
    }

    /**
     * Ends the session: the volume is unmounted while the helper lives, the helper's sockets are
     * closed so that it exits, and the state is reset. Takes no lock, as initializeNtfs runs it
     * under initDevice's.
     */
    fun close() {
        unmountIfMounted()
        killServers()
        reset()
    }

    /**
     * The caller blocks while initializeNtfs runs on the IO dispatcher, with lock held for the
     * whole time.
     */
    fun initDevice(blockDevice: BlockDevice): Boolean = lock.withLock {
        runBlocking(Dispatchers.IO) { initializeNtfs(blockDevice) }
    }

    // Writes zeros over the given sectors in chunks of at most 1 MiB.
    @JvmStatic
    fun clearSectors(dataOffset: Long, sectorCount: Int): Int {
        // With 512-byte sectors, maxSectors is 2048. For 5000 sectors the writes are 2048, 2048
        // and 904 sectors, all reusing one 1 MiB zero buffer. Returns the sum of the write
        // results, the first negative result, or -1 when there is no device or something throws.
        if (isDeviceOpen()) {
            try {
                val dev = device
                if (dev != null) {
                    val sectorSize = dev.blockSize()
                    val maxSectors = 1048576 / sectorSize
                    val zeros = ByteArray(min(1048576L, sectorCount.toLong() * sectorSize).toInt())
                    var written = 0
                    var remaining = sectorCount
                    var offset = dataOffset
                    while (remaining > 0) {
                        val count = min(maxSectors, remaining)
                        val bytes = count * sectorSize
                        val result = dev.write(bytes, offset, zeros)
                        if (result < 0) return result
                        written += result
                        remaining -= count
                        offset += bytes.toLong()
                    }
                    return written
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    @JvmStatic
    fun pread(offset: Long, buffer: ByteArray, length: Int): Int {
        if (isDeviceOpen()) {
            try {
                val dev = device
                if (dev != null) {
                    if (offset < 0L || length < 0 || length + offset > dev.size) {
                        throw IOException("Invalid read: offset=$offset, length=$length, deviceSize=${dev.size}")
                    }
                    if (length == 0) return 0
                    val count = dev.read(length, offset, buffer)
                    if (count != length) throw IOException("Direct read failed: expected $length, got $count")
                    return count
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    @JvmStatic
    fun pwrite(offset: Long, buffer: ByteArray, length: Int): Int {
        if (isDeviceOpen()) {
            try {
                val dev = device
                if (dev != null) {
                    if (offset < 0L || length < 0 || length + offset > dev.size) {
                        throw IOException("Invalid write: offset=$offset, length=$length, deviceSize=${dev.size}")
                    }
                    if (length == 0) return 0
                    val count = dev.write(length, offset, buffer)
                    if (count != length) throw IOException("Direct write failed: expected $length, got $count")
                    return count
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    @JvmStatic
    fun read(buffer: ByteArray, length: Int): Int {
        if (isDeviceOpen()) {
            try {
                val dev = device
                if (dev != null) {
                    if (position + length <= dev.size && dev.blockSize() > 0 && length >= 0) {
                        val current = position
                        if (current >= 0L) {
                            val count = pread(current, buffer, length)
                            if (count < 0) throw IOException("Read failed: $count")
                            position += count.toLong()
                            return count
                        }
                    }
                    throw IOException("Invalid read: offset=$position, length=$length")
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    @JvmStatic
    fun write(buffer: ByteArray, length: Int): Int {
        if (isDeviceOpen()) {
            try {
                val dev = device
                if (dev != null) {
                    if (position + length <= dev.size && dev.blockSize() > 0 && length >= 0) {
                        val current = position
                        if (current >= 0L) {
                            val count = pwrite(current, buffer, length)
                            if (count < 0) throw IOException("Write failed: $count")
                            position += count.toLong()
                            return count
                        }
                    }
                    throw IOException("Invalid write: offset=$position, length=$length")
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    // whence: 0 = from start, 1 = from current position, 2 = back from the device end
    @JvmStatic
    fun seek(offset: Long, whence: Int): Long {
        // With a device size of 4096, seek(512, 2) gives 3584. With no device the size counts as
        // 0. An unknown whence keeps the position. No bounds are checked here; read and write
        // reject a negative position later.
        val newPosition = when (whence) {
            0 -> offset
            1 -> offset + position
            2 -> (device?.size ?: 0L) - offset
            else -> position
        }
        position = newPosition
        return newPosition
    }

    @JvmStatic
    fun printMemory(tag: String) {
        if (!isDeviceOpen()) return
        val nativeTotal = Debug.getNativeHeapSize()
        val nativeFree = Debug.getNativeHeapFreeSize()
    }

    fun normalizePath(path: String): String {
        // Adds a leading "/" and turns each run of slashes, or each run of backslashes, into one
        // "/". So "a//b\\c/" becomes "/a/b/c/", and the trailing slash is then dropped, giving
        // "/a/b/c". An empty path gives "/".
        val replaced = ("/" + path).replace("\\\\+|/+".toRegex(), "/")
        val result = if (replaced != "/" && replaced.endsWith("/")) replaced.dropLast(1) else replaced
        return result
    }

    /**
     * Checks the caches first: directories in knownDirs, files in openFiles, and the root always
     * exists. Otherwise it lists the parent and matches the entry without regard to case; "/x" has
     * "/" as its parent and "/x/y" has "/x". A type mismatch gives false, and any directory found
     * is recorded.
     */
    fun isExisting(path: String, isDir: Boolean): Boolean {
        if (!isDeviceOpen()) {
            reset()
            return false
        }
        if (!ensureMounted() || !waitForHelperIdle()) return false
        val normalized = normalizePath(path)
        if (isDir && knownDirs.contains(normalized) || !isDir && openFiles.containsKey(normalized)) return true
        if (normalized == "/") return true
        val parent = normalized.substringBeforeLast("/", normalized).ifEmpty { "/" }
        val entry = listDir(parent)?.find { it.path.equals(normalized, ignoreCase = true) }
        if (entry != null) {
            if (entry.isDir) knownDirs.add(normalized)
            return isDir && entry.isDir || !isDir && !entry.isDir
        }
        return false
    }

    /**
     * Tries to mount only when prepared is true and never sets prepared itself. The result is both
     * flags together.
     */
    fun ensureMounted(): Boolean {
        if (!mounted || !prepared) {
            if (prepared) {
                mountLocked()
            }
        }
        return mounted && prepared
    }

    /**
     * A fast check without the lock, then a second check under lock. If the helper is still down,
     * it reinitializes on the current device; with no device it gives false.
     */
    fun waitForHelperIdle(): Boolean {
        if (helperAlive()) return true
        return lock.withLock {
            if (helperAlive()) return@withLock true
            runBlocking(Dispatchers.IO) {
                device?.let { initializeNtfs(it) } ?: false
            }
        }
    }

    /**
     * Returns an empty list when the device is closed, the helper or mount is unavailable, or the
     * native result is negative. It returns null only when the native call throws. On success it
     * records the directory and sets each entry's storedPath from the listed directory and
     * fileName.
     */
    fun listDir(path: String): ArrayList<NtfsFile>? {
        val files = ArrayList<NtfsFile>()
        if (!isDeviceOpen()) {
            reset()
            return files
        }
        if (!waitForHelperIdle() || !ensureMounted()) return files
        val p = normalizePath(path)
        val entries = ArrayList<NtfsFile>()
        val r = try {
            ntfsNativeListDir(entries, p)
        } catch (e: Throwable) {
            ErrorLogger.log()
            return null
        }
        if (r >= 0) {
            addKnownDir(p)
            val base = p
            for (f in entries) {
                f.storedPath = normalizePath("$base/${f.fileName}")
                files.add(f)
            }
        }
        return files
    }

    /**
     * A name of 30 spaces followed by "Data" is cut to 30 spaces plus "Da", then trimmed to "Da".
     * A name of only spaces becomes "USB Device".
     */
    fun setVolumeName(name: String): Boolean {
        if (!isDeviceOpen()) {
            reset()
            return false
        }
        if (!ensureMounted() || !waitForHelperIdle()) return false

        // The name is cut to 32 characters and trimmed before the empty check.
        val safe = name.take(32).trim().let { if (it.isEmpty()) "USB Device" else it }
        return try {
            ntfsNativeSetVolumeName(safe)
        } catch (e: Throwable) {
            ErrorLogger.log()
            false
        }
    }

    /**
     * Gives 0 for a closed device, an unavailable mount or a throwing native call.
     */
    fun volumeSize(): Long {
        if (!isDeviceOpen()) {
            reset()
            return 0
        }
        if (!ensureMounted() || !waitForHelperIdle()) return 0

        return try {
            ntfsNativeVolumeSize()
        } catch (e: Throwable) {
            ErrorLogger.log()
            0
        }
    }

    /**
     * A path already in openFiles returns true with no native call. A zero reference means
     * failure. The new entry is kept as open. Only files below a subdirectory record their parent:
     * "/a/f" has its last slash at 2 and records "/a", while "/f" has it at 0 and records nothing.
     */
    fun createFile(path: String, size: Long): Boolean {
        if (!isDeviceOpen()) {
            reset()
            return false
        }
        if (!ensureMounted() || !waitForHelperIdle()) return false

        val normalized = normalizePath(path)
        if (openFiles.containsKey(normalized)) return true

        val fileRef = try {
            ntfsNativeCreateFile(normalized, size)
        } catch (e: Throwable) {
            ErrorLogger.log()
            return false
        }
        if (fileRef == 0L) return false

        val name = normalized.substringAfterLast("/")
        val entry = NtfsFile(name, false, normalized, size, 0, fileRef)
        openFiles[normalized] = entry
        val parentIdx = normalized.lastIndexOf("/")
        if (parentIdx > 1) {
            val parentDir = normalized.substring(0, parentIdx)
            addKnownDir(parentDir)
        }

        return true
    }

    /**
     * A cached entry is returned as is. If the state check fails after opening, buf stays all
     * zeros, so the entry gets size 0 and is a file. If the stat call throws, the new reference is
     * closed before null is returned.
     */
    fun openFile(path: String): NtfsFile? {
        if (!isDeviceOpen()) {
            reset()
            return null
        }
        if (!ensureMounted() || !waitForHelperIdle()) return null

        val normalized = normalizePath(path)
        openFiles[normalized]?.let { return it }
        val fileRef = try {
            ntfsNativeOpenFile(normalized)
        } catch (e: Throwable) {
            ErrorLogger.log()
            return null
        }
        if (fileRef == 0L) return null
        val buf = LongArray(3)
        if (isDeviceOpen() && ensureMounted() && waitForHelperIdle()) {
            try {
                ntfsNativeGetFileStat(buf, normalized)
            } catch (e: Throwable) {
                ErrorLogger.log()
                try {
                    ntfsNativeCloseFile(normalized, fileRef)
                } catch (t: Throwable) {
                    ErrorLogger.log()
                }
                return null
            }
        }
        val name = normalized.substringAfterLast("/")
        val file = NtfsFile(name, buf[2].toInt() == 1, normalized, buf[0], buf[1], fileRef)
        openFiles[normalized] = file
        val parentIdx = normalized.lastIndexOf("/")
        if (parentIdx > 1) {
            val parentDir = normalized.substring(0, parentIdx)
            addKnownDir(parentDir)
        }
        return file
    }

    @Throws(IOException::class)
    fun readFile(file: NtfsFile, buf: ByteArray, offset: Long): Int {
        if (!isDeviceOpen()) {
            reset()
            return -1
        }
        if (!waitForHelperIdle() || !ensureMounted()) return -1
        if (!openFiles.containsKey(file.path)) file.reopen()
        if (file.fileReference == 0L) return -1
        return try {
            // -1 means not ready, no reference or a throwing native call.
            ntfsNativeReadFromFile(buf, file.path, offset, buf.size, file.fileReference)
        } catch (e: Throwable) {
            ErrorLogger.log()
            -1
        }
    }

    @Throws(IOException::class)
    fun writeFile(file: NtfsFile, buf: ByteArray, offset: Long): Int {
        if (!isDeviceOpen()) {
            reset()
            return -1
        }
        if (!waitForHelperIdle() || !ensureMounted()) return -1
        if (!openFiles.containsKey(file.path)) file.reopen()
        if (file.fileReference == 0L) return -1
        return try {
            ntfsNativeWriteToFile(buf, file.path, offset, buf.size, file.fileReference)
        } catch (e: Throwable) {
            ErrorLogger.log()
            0
        }
    }

    /** Reads length bytes at fileOffset of an open file into buffer[offset..]. */
    fun ntfsNativeReadFile(fileRef: Long, path: String, fileOffset: Long, buffer: ByteArray, offset: Int, length: Int): Int {
        // With offset 10, length 100 and a count of 60, a temporary array is read and 60 bytes are
        // copied into buffer from index 10 to 69. A count of 0 or less copies nothing.
        val data = if (offset == 0) buffer else ByteArray(length)
        val count = ntfsNativeReadFromFile(data, path, fileOffset, length, fileRef)
        if (data !== buffer && count > 0) data.copyInto(buffer, offset, 0, count)
        return count
    }

    /** Writes buffer[offset, offset + length) at fileOffset of an open file. */
    fun ntfsNativeWriteFile(fileRef: Long, path: String, fileOffset: Long, buffer: ByteArray, offset: Int, length: Int): Int =
        ntfsNativeWriteToFile(if (offset == 0) buffer else buffer.copyOfRange(offset, offset + length), path, fileOffset, length, fileRef)

    /**
     * Needs a mounted volume first. It unmounts under lock and tries the native expand up to 3
     * times, stopping at the first success. It then clears both flags and reinitializes the
     * device, ignoring that result, and returns whether the expand succeeded. Anything thrown
     * gives null.
     */
    fun expandVolume(): Boolean? {
        try {
            if (!isDeviceOpen()) {
                reset()
                return false
            }
            if (!waitForHelperIdle()) return false
            if (!ensureMounted()) return false
            unmountLocked()
            var success = false
            repeat(3) { if (!success) success = ntfsNativeExpand() }
            prepared = false
            mounted = false
            device?.let { initDevice(it) }
            return success
        } catch (t: Throwable) {
            ErrorLogger.log()
            return null
        }
    }

    /**
     * No mount is needed. The label is trimmed before it is cut to 32 characters. A quick format
     * is tried first and a full format only if it fails. A throw returns null before any
     * reinitialization; otherwise both flags are cleared and the device is reinitialized.
     */
    fun formatVolume(clusterSize: Int, label: String): Boolean? {
        if (!isDeviceOpen()) {
            reset()
            return false
        }
        if (!waitForHelperIdle()) return false
        val safeLabel = label.trim().take(32).ifEmpty { "USB Device" }
        var success: Boolean
        try {
            unmountLocked()
            success = ntfsNativeFormat(safeLabel, clusterSize, true)
            if (!success) success = ntfsNativeFormat(safeLabel, clusterSize, false)
        } catch (t: Throwable) {
            ErrorLogger.log()
            return null
        }
        prepared = false
        mounted = false
        device?.let { initDevice(it) }
        return success
    }

}
