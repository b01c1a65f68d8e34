/*
 * Wraps a native ext file-system library in a process-wide singleton that holds the current block
 * device and two caches. A caller first hands a device to initDevice, which runs native init.
 * isMounted then mounts lazily on first use. The path operations normalize their path, check
 * fileCache and dirCache, and only then call native code. A native exception is passed to
 * ErrorLogger and turned into false, -1, 0 or null. When the device is null or closed, the file
 * and path operations call resetState, which drops every handle and flag. readData, writeData and
 * clearSectors skip the file system and address the device by byte offset.
 */
package com.torbera.filesystems.fs.ext

import android.os.Debug
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import unnamed.BlockDevice2
import unnamed.ErrorLogger
import unnamed.FileSystemType
import unnamed.RegexUtils
import unnamed.TextMatch
import unnamed.TextUtil

object Ext {
    /**
     * Null until initDevice; isDeviceReady treats both null and a closed device as not ready.
     */
    var device: BlockDevice2? = null

    /**
     * Set from the native init result. It is cleared by format, unmount and resetState, and
     * isMounted never mounts while it is false.
     */
    var initialized: Boolean = false
    var mounted: Boolean = false

    /**
     * Within this object it is changed and read only by seek.
     */
    var position: Long = 0

    /**
     * Keyed by normalized path and holding handles that carry a native reference. readFile,
     * writeFile and setFileLength reopen a handle whose path is missing here. The map is emptied
     * on init, mount, unmount and reset because its references belong to one mounted volume.
     */
    val fileCache: ConcurrentHashMap<String, ExtFile> = ConcurrentHashMap()
    // Used from several threads; a check-then-add holds the set's own lock.
    val dirCache: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet(250))

    /**
     * Bounds the set by wiping it completely once it reaches 500 entries, instead of evicting one.
     * Inserting into a full set therefore leaves a size of 1. The size check and the add share the
     * set's lock, so two threads cannot both clear it.
     */
    fun addDirCache(dir: String) {
        val normalizedDir = normalizePath(dir)

        synchronized(dirCache) {
            if (dirCache.size >= 500) {
                dirCache.clear()
            }

            if (!dirCache.contains(normalizedDir)) {
                dirCache.add(normalizedDir)
            }
        }
    }

    /**
     * With a null device the safe calls yield null, and the elvis turns that into false.
     */
    fun isDeviceReady(): Boolean {
        return device?.isClosed()?.not() ?: false
    }

    /**
     * A cached directory returns true without calling native code. Only a successful native create
     * adds the path to dirCache, so a failure is retried next time.
     */
    fun createDir(path: String): Boolean {
        if (!isDeviceReady()) {
            resetState()
            return false
        }

        if (!isMounted()) {
            return false
        }

        var result = false
        val normalizedPath = normalizePath(path)

        if (dirCache.contains(normalizedPath)) {
            return true
        }

        runCatching {
            result = extNativeCreateDir(normalizedPath)
        }.onFailure {
            ErrorLogger.onNativeError()
        }

        if (result) {
            addDirCache(normalizedPath)
        }
        return result
    }

    /**
     * Zeroes sectorCount blocks from a byte offset, reusing one zero buffer in chunks of at most 1
     * MiB of blocks. For example, with 512-byte blocks a chunk is 2048 blocks, so 5000 sectors go
     * out as 2048, 2048 and 904 blocks. The result is the total bytes written, or the first
     * negative count the device returns. An exception is sent to Crashlytics only when the device
     * is no longer ready, and it always yields -1.
     */
    fun clearSectors(dataOffset: Long, sectorCount: Int): Int {
        if (!isDeviceReady()) return -1
        try {
            val currentDevice = device ?: return -1
            val blockSize = currentDevice.getBlockSize()

            val bufferSize = 1024 * 1024 // 1 MiB zero buffer reused for every chunk

            val chunkBlockSize = bufferSize / blockSize
            // Sized to the smaller of 1 MiB and the whole request, so 4 sectors of 512 bytes
            // allocate only 2048 bytes.
            val buffer = ByteArray(Math.min(bufferSize.toLong(), sectorCount.toLong() * blockSize).toInt())

            var totalBytes = 0
            var currentOffset = dataOffset
            var remainingBlocks = sectorCount

            while (remainingBlocks > 0) {
                val blocksToProcess = Math.min(chunkBlockSize, remainingBlocks)
                val bytesToProcess = blocksToProcess * blockSize

                val written = currentDevice.write(bytesToProcess, currentOffset, buffer)

                if (written < 0) {
                    return written
                }

                totalBytes += written
                remainingBlocks -= blocksToProcess
                currentOffset += bytesToProcess
            }

            return totalBytes
        } catch (e: Exception) {
            if (!isDeviceReady()) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return -1
        }
    }

    /**
     * A path already in fileCache returns true without creating anything. A native reference of 0
     * means the create failed. The new handle is cached with the requested size and date 0, so a
     * later openFile returns it instead of asking native code for stat data.
     */
    fun createFile(path: String, size: Long): Boolean {
        if (!isDeviceReady()) {
            resetState()
            return false
        }

        if (!isMounted()) return false
        val normalizedPath = normalizePath(path)
        if (fileCache.containsKey(normalizedPath)) return true
        var fileReference = 0L

        runCatching {
            fileReference = extNativeCreateFile(normalizedPath, size)
        }.onFailure {
            ErrorLogger.onNativeError()
            return false
        }

        if (fileReference == 0L) {
            return false
        }
        fileCache[normalizedPath] = ExtFile(
            TextUtil.substringAfterLast(normalizedPath, "/"),
            false,
            normalizedPath,
            size,
            0,
            fileReference
        )
        val slashPos = TextUtil.lastIndexOf(normalizedPath, "/", 0, false, 6)
        // Registers the parent directory only when the returned slash position is greater than 1,
        // so a slash at index 0 or 1 adds nothing.
        if (slashPos > 1) {
            addDirCache(TextUtil.take(slashPos, normalizedPath))
        }
        return true
    }

    /**
     * The condition reduces to initialized and not mounted. An initialized volume is therefore
     * mounted on the first query, while an uninitialized one is never mounted here.
     */
    fun isMounted(): Boolean {
        if ((!initialized || !mounted) && initialized) {
            mount()
        }
        return mounted && initialized
    }

    /**
     * The volume name is trimmed, cut to 32 characters and replaced by a default when empty. Only
     * ordinals 7, 8 and 9 reach native code; any other type returns false before the volume is
     * unmounted. After formatting, the flags are cleared and initDevice runs again, so the volume
     * is initialized but not mounted. The result is the format status, whatever the re-init
     * returns.
     */
    fun format(fsType: FileSystemType, clusterSize: Int, volumeName: String): Boolean {
        if (!isDeviceReady()) {
            resetState()
            return false
        }

        val name = TextUtil.trim(volumeName).toString()
        val validName = TextUtil.take(32, name).ifEmpty { "USB Device" }

        // Native format type code chosen by the file system's ordinal
        val type = when (fsType.ordinal) {
            7 -> 0
            8 -> 1
            9 -> 2
            else -> return false
        }
        unmount()
        var status = false
        runCatching {
            status = extNativeFormat(validName, type, clusterSize)
        }.onFailure {
            ErrorLogger.onNativeError()
            return false
        }
        mounted = false
        initialized = false
        device?.let {
            initDevice(it)
        }
        return status
    }

    /**
     * Releases each native reference with extNativeClearFileReference rather than a close, then
     * forgets the device, both caches and both flags. If a release throws, it returns early and
     * leaves all state as it was. Once device is null, every guarded call fails until initDevice
     * is called again.
     */
    fun resetState() {
        val tempReferences = fileCache.values
        for (file in tempReferences) {
            if (file.fileReference == 0L) {
                continue
            }
            runCatching {
                extNativeClearFileReference(file.fileReference)
            }.onFailure {
                ErrorLogger.onNativeError()
                return
            }
        }
        fileCache.clear()
        device = null
        initialized = false
        mounted = false
        dirCache.clear()
    }

    /**
     * Both geometry getters return -1 when there is no device.
     */
    fun getBlockSize(): Int {
        return device?.getBlockSize() ?: -1
    }

    fun getSectorCount(): Long {
        return device?.getSectorCount() ?: -1
    }

    /**
     * Unmounts a mounted volume first so its handles are closed before the device is swapped.
     * Native init then uses the new device's block size and sector count. Mounting is left to
     * mount or to isMounted.
     */
    fun initDevice(device: BlockDevice2): Boolean {
        if (mounted) unmount()

        this.device = device

        if (!isDeviceReady()) {
            resetState()
            return false
        }

        this.mounted = false
        runCatching {
            this.initialized = extNativeInitJni(getBlockSize(), getSectorCount())
        }.onFailure {
            ErrorLogger.onNativeError()
            return false
        }
        // Caches describe the previous volume, so they are dropped after a successful init call.
        fileCache.clear()
        dirCache.clear()
        return this.initialized
    }

    /**
     * The caches answer first, and "/" always exists. Otherwise the parent is listed and each
     * entry is compared with sameText. For "/docs/x" the parent is "/docs". For "/a" the empty
     * prefix becomes "/". A matching directory is added to dirCache, but a matching file is not
     * cached, because fileCache only holds open handles.
     */
    fun exists(path: String, isDir: Boolean): Boolean {
        if (!isDeviceReady()) {
            resetState()
            return false
        }

        if (!isMounted()) return false

        val normalizedPath = normalizePath(path)
        if ((dirCache.contains(normalizedPath) && isDir) || (fileCache.containsKey(normalizedPath) && !isDir) || normalizedPath == "/") {
            return true
        }

        val s = TextUtil.substringBeforeLast(normalizedPath, "/", normalizedPath).ifEmpty { "/" }

        // listDir returns null only when the native call throws, and that case is reported as not
        // existing.
        val list = listDir(s) ?: return false

        val fileHandle = list.firstOrNull { file ->
            TextMatch.sameText(file.path, normalizedPath, true)
        }

        if (fileHandle != null) {
            if (fileHandle.isDir) {
                dirCache.add(normalizedPath)
            }
            // True exactly when the found entry's kind equals the requested one.
            return (isDir && fileHandle.isDir) || (!isDir && !fileHandle.isDir)
        }
        return false
    }

    /**
     * Returns an empty list when the device is not ready, the volume is not mounted, or the native
     * result is negative. It returns null only when the native call throws. Native code fills
     * temp, and each entry's path is rebuilt from the listed directory and its name. For example,
     * "/" and "a" give "//a", which normalizes to "/a".
     */
    fun listDir(path: String): ArrayList<ExtFile>? {
        val files = arrayListOf<ExtFile>()

        if (!isDeviceReady()) {
            resetState()
            return files
        }

        if (!isMounted()) return files

        val temp = arrayListOf<ExtFile>()

        val normalizedPath = normalizePath(path)

        val result = runCatching {
            extNativeListDir(temp, normalizedPath)
        }.getOrElse {
            ErrorLogger.onNativeError()
            return null
        }

        if (result >= 0) {
            addDirCache(normalizedPath)
            for (file in temp) {
                file.path = normalizePath("$normalizedPath/${file.fileName}")
                files.add(file)
            }
        }
        return files
    }

    /**
     * Does nothing unless init has succeeded. Caches are cleared after any attempt that returns
     * without a native exception, because entries from an earlier mount cannot be trusted.
     */
    fun mount(): Boolean {
        if (!isDeviceReady()) {
            resetState()
            return false
        }

        if (mounted) return true
        if (!initialized) return false
        runCatching {
            mounted = extNativeMount()
        }.onFailure {
            ErrorLogger.onNativeError()
            return false
        }
        fileCache.clear()
        dirCache.clear()
        return mounted
    }

    /**
     * Prefixes "/", collapses every run of slashes and every run of backslashes into one "/", and
     * strips a trailing slash unless the result is the root. For example, "dir//sub/" becomes
     * "/dir/sub", and "" becomes "/".
     */
    fun normalizePath(path: String): String {
        val normalized = RegexUtils.replaceAll("\\\\+|/+", "/$path", "/")
        return if (normalized != "/" && TextMatch.endsWith(normalized, "/", false))
            TextUtil.dropLastChar(normalized)
        else normalized
    }

    /**
     * A cached path returns the same shared handle object. A native reference of 0 returns null
     * with nothing cached. Stat results fill size from slot 0 and date from slot 1. When the
     * device or mount is gone at that step, stat is skipped and both stay 0. If stat throws, the
     * new native handle is closed before returning null.
     */
    fun openFile(fileName: String): ExtFile? {
        if (!isDeviceReady()) {
            resetState()
            return null
        }

        if (!isMounted()) return null
        val normalizedPath = normalizePath(fileName)
        var extFile = fileCache[normalizedPath]
        if (extFile != null) {
            return extFile
        }

        val fileRef = runCatching {
            extNativeOpenFile(normalizedPath)
        }.getOrElse {
            ErrorLogger.onNativeError()
            return null
        }
        if (fileRef != 0L) {
            val lArray = LongArray(2)
            if (isDeviceReady() && isMounted()) {
                runCatching {
                    extNativeGetFileStat(lArray, normalizedPath)
                }.onFailure {
                    ErrorLogger.onNativeError()
                    runCatching { extNativeCloseFile(normalizedPath, fileRef) }
                    return null
                }
            }

            extFile = ExtFile(
                TextUtil.substringAfterLast(normalizedPath, "/"),
                false,
                normalizedPath,
                lArray[0],
                lArray[1],
                fileRef
            )
            fileCache[normalizedPath] = extFile

            val slashPos = TextUtil.lastIndexOf(normalizedPath, "/", 0, false, 6)

            if (slashPos > 1) {
                addDirCache(TextUtil.take(slashPos, normalizedPath))
            }
        }
        return extFile

    }

    /**
     * A handler missing from fileCache, for example after rename or a remount, is reopened through
     * its own path before reading. The read uses the offset passed in, and no file position is
     * advanced here.
     */
    @Throws(IOException::class)
    fun readFile(handler: ExtFile, data: ByteArray, offset: Long): Int {
        if (!isDeviceReady()) {
            resetState()
            return -1
        }

        if (!isMounted()) return -1
        if (!fileCache.containsKey(handler.path)) {
            handler.reopen()
        }
        if (handler.fileReference == 0L) return -1
        var readResult = 0
        runCatching {
            // Reads up to data.size bytes. It returns -1 when no handle is available or the native
            // call throws.
            readResult = extNativeReadFromFile(
                data,
                handler.path,
                offset,
                data.size,
                handler.fileReference
            )
        }.onFailure {
            ErrorLogger.onNativeError()
            return -1
        }
        return readResult
    }

    fun rename(oldPath: String, newPath: String): Boolean {
        if (!isDeviceReady()) {
            resetState()
            return false
        }

        if (!isMounted()) return false

        val oldNormalized = normalizePath(oldPath)
        // Handles at or below the old path are closed first; readFile and writeFile reopen on demand.
        for (key in fileCache.keys.filter { it == oldNormalized || it.startsWith("$oldNormalized/") }) {
            // Matching on the path or the path plus "/" closes "/a" and "/a/x" but leaves "/ab"
            // open. A close that throws aborts the rename with false, and handles already closed
            // stay closed.
            val file = fileCache.remove(key) ?: continue
            if (file.fileReference == 0L) continue
            runCatching {
                extNativeCloseFile(file.path, file.fileReference)
            }.onFailure {
                ErrorLogger.onNativeError()
                return false
            }
            file.fileReference = 0
        }

        var status = false
        runCatching {
            status = extNativeRename(
                TextUtil.trim(normalizePath(oldPath)).toString(),
                TextUtil.trim(normalizePath(newPath)).toString()
            )
        }.onFailure {
            ErrorLogger.onNativeError()
            return false
        }

        // Any cached directory could sit under the renamed path, so the whole set is dropped
        // rather than rewritten.
        if (status) {
            dirCache.clear()
        }
        return status
    }

    /**
     * Does nothing when the device is gone or the volume is not mounted. It closes each cached
     * native handle and then unmounts natively. If any of these calls throws, it returns early
     * with both flags unchanged, though fileCache may already be empty.
     */
    fun unmount() {
        if (!isDeviceReady()) return
        if (!mounted) return
        val tempRef = fileCache.values
        for (file in tempRef) {
            if (file.fileReference == 0L) {
                continue
            }
            runCatching {
                extNativeCloseFile(file.path, file.fileReference)
            }.onFailure {
                ErrorLogger.onNativeError()
                return
            }
        }
        fileCache.clear()
        runCatching {
            extNativeUmount()
        }.onFailure {
            ErrorLogger.onNativeError()
            return
        }
        initialized = false
        mounted = false
        dirCache.clear()
    }

    fun printMemory(tag: String = "") {
        if (!isDeviceReady()) return
        Debug.getNativeHeapSize()
        Debug.getNativeHeapFreeSize()
    }

    /**
     * Works like readFile, reopening a handler that is not cached, but a native exception yields 0
     * rather than -1.
     */
    @Throws(IOException::class)
    fun writeFile(handler: ExtFile, data: ByteArray, offset: Long): Int {
        if (!isDeviceReady()) {
            resetState()
            return -1
        }

        if (!isMounted()) return -1
        if (!fileCache.containsKey(handler.path)) {
            handler.reopen()
        }
        if (handler.fileReference == 0L) return -1
        var writeResult = 0
        runCatching {
            writeResult = extNativeWriteToFile(
                data,
                handler.path,
                offset,
                data.size,
                handler.fileReference
            )
        }.onFailure {
            ErrorLogger.onNativeError()
            return 0
        }
        return writeResult
    }

    /**
     * Reads a raw byte range straight from the device. A range outside 0 to getSize, for example
     * offset 900 and length 200 on a 1000-byte device, fails. So does a short read. The exceptions
     * are thrown only to reach the catch, so callers just see -1.
     */
    fun readData(offset: Long, buffer: ByteArray, length: Int): Int {
        if (!isDeviceReady()) return -1

        return try {
            val currentDevice = device ?: return -1
            if (offset < 0 || length < 0 || offset + length > currentDevice.getSize()) {
                throw IOException("Invalid read: offset=$offset, length=$length, deviceSize=${currentDevice.getSize()}")
            }
            if (length == 0) return 0
            val bytesRead = currentDevice.read(length, offset, buffer)
            if (bytesRead != length) {
                throw IOException("Direct read failed: expected $length, got $bytesRead")
            }
            bytesRead
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * SEEK_END subtracts offset from the device size, so size 4096 with offset 512 gives 3584. An
     * unknown whence keeps the current position. Nothing here clamps the result.
     */
    fun seek(offset: Long, whence: Int): Long {
        position = when (whence) {
            ExtFile.SEEK_SET -> offset
            ExtFile.SEEK_CUR -> position + offset
            ExtFile.SEEK_END -> (device?.getSize() ?: 0L) - offset
            else -> position
        }
        return position
    }

    /**
     * Mirrors readData for writes: same bounds check, a short write becomes -1, and no exception
     * escapes.
     */
    fun writeData(offset: Long, buffer: ByteArray, length: Int): Int {
        if (!isDeviceReady()) return -1

        return try {
            val currentDevice = device ?: return -1
            if (offset < 0 || length < 0 || offset + length > currentDevice.getSize()) {
                throw IOException("Invalid write: offset=$offset, length=$length, deviceSize=${currentDevice.getSize()}")
            }
            if (length == 0) return 0
            val bytesWritten = currentDevice.write(length, offset, buffer)
            if (bytesWritten != length) {
                throw IOException("Direct write failed: expected $length, got $bytesWritten")
            }
            bytesWritten
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * Each native entry point is synchronized on this object, so calls into the library from
     * different threads run one at a time. The Kotlin checks on the caches around them do not hold
     * that lock.
     */
    @Synchronized
    external fun extNativeAvailableSpace(): Long

    @Synchronized
    external fun extNativeClearFileReference(fileReference: Long)

    @Synchronized
    external fun extNativeCloseFile(path: String, fileReference: Long): Boolean

    @Synchronized
    external fun extNativeCreateDir(path: String): Boolean

    @Synchronized
    external fun extNativeCreateFile(path: String, fileSize: Long): Long

    @Synchronized
    external fun extNativeDeleteDir(path: String): Boolean

    @Synchronized
    external fun extNativeDeleteFile(path: String): Boolean

    @Synchronized
    external fun extNativeFormat(
        label: String,
        fsType: Int,
        clusterSize: Int
    ): Boolean

    /**
     * openFile reads slot 0 as the size and slot 1 as the modification date.
     */
    @Synchronized
    external fun extNativeGetFileStat(stat: LongArray, path: String): Int

    @Synchronized
    external fun extNativeGetVolumeName(data: ByteArray): Int

    @Synchronized
    external fun extNativeInitJni(blockSize: Int, sectorCount: Long): Boolean

    @Synchronized
    external fun extNativeIsExist(path: String, isDir: Boolean): Boolean

    /**
     * Appends entries to list. listDir treats a negative result as failure.
     */
    @Synchronized
    external fun extNativeListDir(list: MutableList<ExtFile>, path: String): Int

    @Synchronized
    external fun extNativeMount(): Boolean

    /**
     * Returns 0 on failure, which callers treat as no handle.
     */
    @Synchronized
    external fun extNativeOpenFile(path: String): Long

    @Synchronized
    external fun extNativeReadFromFile(byteArray: ByteArray, path: String, offset: Long, size: Int, fileReference: Long): Int

    @Synchronized
    external fun extNativeRename(oldPath: String, newPath: String): Boolean

    @Synchronized
    external fun extNativeSetFileSize(fileReference: Long, fileSize: Long): Boolean

    @Synchronized
    external fun extNativeSetVolumeName(name: String): Boolean

    @Synchronized
    external fun extNativeUmount(): Boolean

    @Synchronized
    external fun extNativeVolumeSize(): Long

    @Synchronized
    external fun extNativeWriteToFile(byteArray: ByteArray, path: String, offset: Long, size: Int, fileReference: Long): Int
}
