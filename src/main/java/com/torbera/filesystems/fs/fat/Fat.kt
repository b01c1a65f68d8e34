/*
 * Connects a native FAT engine to a BlockDevice2. The synchronized external functions do the file
 * system work, while writeData, readData, clearSectors, seek, getBlockSize and getSectorCount work
 * on the device directly. Calls must follow an order: initDevice runs native init with the device
 * geometry and sets initialized, then mount (called directly or through ensureMounted) enables the
 * file operations. unmount clears both flags, and format clears them and reruns initDevice. The
 * object holds the shared device, the two flags, openFiles (native handles by normalized path) and
 * knownDirs. Most public operations first check that the device is open and call reset when it is
 * not, which drops every handle and all state.
 */
package com.torbera.filesystems.fs.fat

import android.os.Debug

import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

import unnamed.BlockDevice2
import unnamed.ErrorLogger
import unnamed.FileSystemType

object Fat  {
    /**
     * Prepares the native engine for a volume of sectorCount sectors of blockSize bytes;
     * initDevice stores the result in initialized, which mount and ensureMounted require.
     */
    @JvmStatic @Synchronized external fun fatNativeInitJni(blockSize: Int, sectorCount: Long): Boolean

    @JvmStatic @Synchronized external fun fatNativeMount(): Boolean
    @JvmStatic @Synchronized external fun fatNativeUmount(): Boolean
    @JvmStatic @Synchronized external fun fatNativeFormat(label: String, fsType: Int, clusterSize: Int): Boolean

    /**
     * Fills list with the entries of path and returns a negative value on failure; listDir treats
     * any negative result as an empty directory and sets each entry's path itself.
     */
    @JvmStatic @Synchronized external fun fatNativeListDir(list: MutableList<FatFile>, path: String): Int

    @JvmStatic @Synchronized external fun fatNativeIsFileFragmented(name: String): Boolean

    @JvmStatic external fun fatNativeCancelDefrag()

    @JvmStatic @Synchronized external fun fatNativeIsExist(path: String, isDir: Boolean): Boolean
    @JvmStatic @Synchronized external fun fatNativeRename(oldPath: String, newPath: String): Boolean
    @JvmStatic @Synchronized external fun fatNativeDelete(path: String): Boolean
    @JvmStatic @Synchronized external fun fatNativeCreateDir(path: String): Boolean
    /**
     * Returns a native file reference, or 0 on failure; createFile and openFile treat 0 as failure
     * and never register it.
     */
    @JvmStatic @Synchronized external fun fatNativeCreateFile(path: String, fileSize: Long): Long
    @JvmStatic @Synchronized external fun fatNativeWriteToFile(
        byteArray: ByteArray,
        path: String,
        offset: Long,
        size: Int,
        fileReference: Long
    ): Int

    @JvmStatic @Synchronized external fun fatNativeReadFromFile(
        byteArray: ByteArray,
        path: String,
        offset: Long,
        size: Int,
        fileReference: Long
    ): Int

    @JvmStatic @Synchronized external fun fatNativeOpenFile(path: String): Long
    @JvmStatic @Synchronized external fun fatNativeCloseFile(fileReference: Long): Boolean
    @JvmStatic @Synchronized external fun fatNativeAvailableSpace(): Long
    @JvmStatic @Synchronized external fun fatNativeVolumeSize(): Long
    @JvmStatic @Synchronized external fun fatNativeGetVolumeName(nameByteArray: ByteArray): Int
    @JvmStatic @Synchronized external fun fatNativeSetVolumeName(name: String): Boolean
    /**
     * Fills stat with two values; openFile reads index 0 as the file size and index 1 as the
     * modification date.
     */
    @JvmStatic @Synchronized external fun fatNativeGetFileStat(stat: LongArray, path: String): Int
    @JvmStatic @Synchronized external fun fatNativeSetFileLength(fileReference: Long, fileSize: Long): Boolean
    @JvmStatic @Synchronized external fun fatNativeClearFileReference(fileReference: Long)
    @JvmStatic @Synchronized external fun fatNativeDefragmentFile(name: String): Boolean



    /**
     * Open files keyed by normalized path, each holding a live native reference; createFile and
     * openFile add to it, FatFile.close removes from it, and reset, mount, unmount and initDevice
     * empty it.
     */
    @JvmField val openFiles = ConcurrentHashMap<String, FatFile>()


    /**
     * Set from fatNativeInitJni in initDevice; unmount clears it, so mounting again needs
     * initDevice first.
     */
    @JvmField var initialized = false
    var mounted = false
    /**
     * Every open check goes through isDeviceOpen on this field; reset sets it to null.
     */
    var device: BlockDevice2? = null


    /**
     * Cache of directories seen to exist. exists() uses it to skip a native directory scan. It is
     * used from several threads; a check-then-add holds the set's own lock.
     */
    val knownDirs: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet(250))

    /**
     * The cache is emptied whole once it holds 500 paths, then the new path is added, so the set
     * restarts with one entry.
     */
    fun addKnownDir(rawPath: String) {
        val p = normalizePath(rawPath)
        synchronized(knownDirs) {
            if (knownDirs.size >= 500) knownDirs.clear()
            if (!knownDirs.contains(p)) knownDirs.add(p)
        }
    }

    // Current position used by the native seek callback
    var position = 0L







    /**
     * A path already in openFiles counts as success without any native call, and its recorded size
     * stays unchanged. A new file is registered with fileSizeToSet as its size and a date of 0.
     */
    fun createFile(path: String, fileSizeToSet: Long): Boolean {
        if (!isDeviceOpen()){
            reset()
            return false
        }
        if (!ensureMounted()) return false
        val p = normalizePath(path)
        if (openFiles.containsKey(p)) return true
        val fileRef = try {
            fatNativeCreateFile(p, fileSizeToSet)
        }catch (th: Throwable) {
            ErrorLogger.logException()
            return false
        }
        if (fileRef == 0L) return false
        val fileName = p.substringAfterLast("/")
        val fat = FatFile(fileName, false, p, fileSizeToSet, 0L, fileRef)
        openFiles[p] = fat
        val slash = p.lastIndexOf("/")
        // A file directly under root such as "/a" has its slash at index 0 and caches nothing,
        // while "/docs/x.txt" caches "/docs".
        if (slash > 1) {
            addKnownDir(p.take(slash))
        }
        return true
    }

    // Progress callback; intentionally does nothing
    @JvmStatic
    fun updateProgress(progress: Float) {}

    /**
     * Writes length bytes of buffer at a byte offset of the device after checking the range
     * against the device size, returning length or -1. On a 1000-byte device, offset 900 with
     * length 200 ends at 1100 and gives -1; length 0 in range gives 0 without a device call. The
     * sum is computed as Long, so it cannot overflow Int.
     */
    @JvmStatic
    fun writeData(offset: Long, buffer: ByteArray, length: Int): Int {
        if (isDeviceOpen()) {
            try {
                val dev = device
                if (dev != null) {
                    if (offset < 0L || length < 0 || length + offset > dev.size) {
                        throw IOException("Invalid write: offset=$offset, length=$length, deviceSize=${dev.size}")
                    }
                    if (length == 0) return 0
                    val written = dev.writeBlock(length, offset, buffer)
                    if (written != length) {
                        throw IOException("Direct write failed: expected $length, got $written")
                    }
                    return written
                }
            } catch (e: Exception) {
                // Any failure, including the checks above, results in -1
            }
        }
        return -1
    }

    /**
     * Mirrors writeData for reads: the same range check, 0 for an empty request, and -1 for a
     * closed device, a bad range, a short read or any exception.
     */
    @JvmStatic
    fun readData(offset: Long, buffer: ByteArray, length: Int): Int {
        if (isDeviceOpen()) {
            try {
                val dev = device
                if (dev != null) {
                    if (offset < 0L || length < 0 || length + offset > dev.size) {
                        throw IOException("Invalid read: offset=$offset, length=$length, deviceSize=${dev.size}")
                    }
                    if (length == 0) return 0
                    val bytesRead = dev.readBlock(length, offset, buffer)
                    if (bytesRead != length) {
                        throw IOException("Direct read failed: expected $length, got $bytesRead")
                    }
                    return bytesRead
                }
            } catch (e: Exception) {
                // Any failure, including the checks above, results in -1
            }
        }
        return -1
    }

    @JvmStatic
    fun printMemory(tag: String) {
        if (!isDeviceOpen()) return
        val nativeHeapSize = Debug.getNativeHeapSize()
        val nativeHeapFreeSize = Debug.getNativeHeapFreeSize()
    }

    /**
     * False when no device is set as well as when the device reports itself closed.
     */
    @JvmStatic
    fun isDeviceOpen(): Boolean {
        return device?.isClosed?.let { !it } ?: false
    }

    /**
     * Zeroes sectorCount sectors from byte offset dataOffset in writes of at most 1 MiB and
     * returns the bytes written or a negative result. With 512-byte sectors and 3000 sectors, each
     * write takes up to 2048 sectors, so 1,048,576 bytes then 487,424 bytes are written, for
     * 1,536,000 in total.
     */
    @JvmStatic
    fun clearSectors(dataOffset: Long, sectorCount: Int): Int {
        if (!isDeviceOpen()) return -1
        return try {
            val dev = device ?: return -1
            val bytesPerSector = dev.blockSize()
            val chunkBytes = 1_048_576
            val maxSectorsPerIo = chunkBytes / bytesPerSector

            // Sized in Long so sectorCount times the sector size cannot overflow Int before the 1
            // MiB cap; each write covers at most maxSectorsPerIo sectors and at most the sectors
            // left, so it always fits this buffer.
            val zeros = ByteArray(minOf(chunkBytes.toLong(), sectorCount.toLong() * bytesPerSector).toInt())
            var writtenBytes = 0
            var sectorsLeft = sectorCount
            var curOffset = dataOffset

            while (sectorsLeft > 0) {
                val sectorsThisIo = minOf(maxSectorsPerIo, sectorsLeft)
                val bytesThisIo = sectorsThisIo * bytesPerSector
                val written = dev.writeBlock(bytesThisIo, curOffset, zeros)
                // A negative device result is passed back as is, and the bytes written by earlier
                // passes are not reported.
                if (written < 0) return written
                writtenBytes += written
                sectorsLeft -= sectorsThisIo
                curOffset += bytesThisIo
            }
            writtenBytes
        }catch (e: Exception){
            -1
        }
    }

    /**
     * Returns -1 when no device is set; initDevice passes this value and getSectorCount to
     * fatNativeInitJni.
     */
    @JvmStatic
    fun getBlockSize(): Int {
        return device?.blockSize() ?: -1
    }

    @JvmStatic
    fun getSectorCount(): Long {
        return device?.sectorTotal() ?: -1L
    }


    /**
     * Releases each open native reference, then drops the device, both flags and both caches. If a
     * native clear throws, it logs and returns at once, leaving openFiles, device and both flags
     * as they were.
     */
    @JvmStatic
    fun reset(){
        openFiles.values.forEach {
            if (it.fileReference != 0L){
                try {
                    fatNativeClearFileReference(it.fileReference)
                }catch (th: Throwable){
                    ErrorLogger.logException()
                    return
                }
            }
        }
        openFiles.clear()
        device = null
        initialized = false
        mounted = false
        knownDirs.clear()
    }

    /**
     * Tries mount only when initialized is set, so an engine that was never initialized stays
     * unmounted and the call returns false.
     */
    @JvmStatic
    fun ensureMounted(): Boolean {
        if (!initialized || !mounted) {
            if (initialized) mount()
        }
        return initialized && mounted
    }

    /**
     * Answers from the caches first, then lists the parent directory and matches the path ignoring
     * case, caching the entry if it is a directory. The kind must match isDir, so a directory
     * checked with isDir false gives false.
     */
    fun exists(rawPath: String, isDir: Boolean): Boolean {
        if (!isDeviceOpen()){
            reset()
            return false
        }

        if (!ensureMounted()) return false
        val p = normalizePath(rawPath)

        // Fast local caches first (no native directory scan):
        if ((isDir && knownDirs.contains(p)) || (!isDir && openFiles.containsKey(p))) return true

        val root = "/"
        if (p == root) return true

        // normalizePath always yields a leading slash, so "/a" has an empty text before its last
        // slash and gets root as parent, while "/a/b" gets "/a".
        val parent = p.substringBeforeLast("/", p).ifEmpty { root }
        // listDir returns null only when the native call throws; that case and an empty list both
        // end as not found.
        val inParent = listDir(parent)?.firstOrNull { it.path.equals(p, ignoreCase = true) }
        if (inParent == null) return false
        if (inParent.isDir) knownDirs.add(p)

        if (isDir && inParent.isDir) {
            return true
        }
        if (!isDir && inParent.isDir.not()) {
            return true
        }
        return false
    }
    @JvmStatic
    fun listDir(rawPath: String): ArrayList<FatFile>? {
        val files = ArrayList<FatFile>()
        if (!isDeviceOpen()){
            reset()
            return files
        }

        if (!ensureMounted()) return files
        val p = normalizePath(rawPath)

        val nativeList = ArrayList<FatFile>()
        val ok = try {
            fatNativeListDir(nativeList, p)
        }catch (th: Throwable) {
            ErrorLogger.logException()
            return null
        }
        if (ok < 0) return files

        addKnownDir(p)

        for (f in nativeList) {
            f.path = normalizePath("$p/${f.fileName}")
            files.add(f)
        }
        return files
    }

    /**
     * Needs an open device and initialized set; an already mounted volume returns true at once.
     * After the native mount both caches are emptied whether it succeeded or not, and mounted
     * takes the native result.
     */
    fun mount(): Boolean {
        if (!isDeviceOpen()){
            reset()
            return false
        }
        if (mounted) {
            return true
        }
        if (!initialized) return false
        val result = try {
            fatNativeMount()
        }catch (th: Throwable) {
            ErrorLogger.logException()
            return false
        }
        mounted = result
        openFiles.clear()
        knownDirs.clear()
        return mounted
    }
    /**
     * Closes every open native reference, then unmounts and clears both flags. A throw from any
     * native close or from the unmount returns early with the flags still set.
     */
    fun unmount() {
        if (!isDeviceOpen() || !mounted){
            return
        }
        openFiles.values.forEach {
            if (it.fileReference != 0L){
                try {
                    fatNativeCloseFile(it.fileReference)
                }catch (th: Throwable){
                    ErrorLogger.logException()
                    return
                }
            }
        }
        openFiles.clear()
        try {
            fatNativeUmount()
        }catch (th: Throwable){
            ErrorLogger.logException()
            return
        }
        initialized = false
        mounted = false
        knownDirs.clear()
    }

    /**
     * Prefixes a slash, turns every run of slashes or of backslashes into one slash and drops a
     * trailing slash except on root: "a//b/" becomes "/a/b" and "" becomes "/". The keys of
     * openFiles and knownDirs come from here.
     */
    @JvmStatic
    fun normalizePath(path: String): String {
        var normalized = ("/" + path).replace("\\\\+|/+".toRegex(), "/")
        if (normalized != "/" && normalized.endsWith("/")) {
            normalized = normalized.dropLast(1)
        }
        return normalized
    }
    /**
     * Trims the label to at most 11 characters, using "USB Device" when it is empty, and rejects
     * unknown type ordinals before anything is unmounted. After the native format both flags are
     * cleared and initDevice reruns on the same device; the value returned is the format result
     * alone.
     */
    fun format(type: FileSystemType, clusterSize: Int, label: String): Boolean {
        if (!isDeviceOpen()){
            reset()
            return false
        }
        var cleanLabel = label.trim().take(11)
        if (cleanLabel.isEmpty()) {
            cleanLabel = "USB Device"
        }
        // Maps the file system type to the native format code
        val fsType = when (type.ordinal) {
            0, 1, 2 -> 0
            3 -> 1
            4 -> 2
            else -> return false
        }
        unmount()
        val result = try {
            fatNativeFormat(cleanLabel, fsType, clusterSize)
        }catch (th: Throwable) {
            ErrorLogger.logException()
            return false
        }
        mounted = false
        initialized = false
        device?.let { initDevice(it) }
        return result
    }
    /**
     * Поиск файла
     */
    @JvmStatic
    fun openFile(rawPath: String): FatFile? {
        // A path already in openFiles returns that same FatFile object, so callers share its
        // reference and fields.
        if (!isDeviceOpen()){
            reset()
            return null
        }
        if (!ensureMounted()) return null
        val p = normalizePath(rawPath)
        var dat: FatFile? = openFiles[p]
        if (dat != null) return dat
        val fileRef = try {
            fatNativeOpenFile(p)
        }catch (th: Throwable) {
            ErrorLogger.logException()
            return null
        }
        if (fileRef == 0L) return null
        // If the device closes or the mount is lost before the check below, the stat call is
        // skipped and the size and date stay 0. Only a throw from the stat call closes the new
        // reference and fails the open.
        val statArray = LongArray(2)
        if (isDeviceOpen() && ensureMounted()) {
            try {
                fatNativeGetFileStat(statArray, p)
            }catch (th: Throwable) {
                ErrorLogger.logException()
                try {
                    fatNativeCloseFile(fileRef)
                }catch (t: Throwable) {
                    ErrorLogger.logException()
                }
                return null
            }
        }
        val fileName = p.substringAfterLast("/")
        dat = FatFile(fileName, false, p, statArray[0], statArray[1], fileRef)
        openFiles[p] = dat
        val slash = p.lastIndexOf("/")
        if (slash > 1) addKnownDir(p.take(slash))
        return dat
    }

    /**
     * A file whose path is not in openFiles, for example after mount or reset emptied it, is
     * reopened first to get a fresh native reference; if the reference is still 0 the result is
     * -1.
     */
    @Throws(IOException::class)
    fun readFromFile(file: FatFile, readBuffer: ByteArray, offset: Long): Int {
        if (!isDeviceOpen()){
            reset()
            return -1
        }
        if (!ensureMounted()) return -1
        if (!openFiles.containsKey(file.path)) {
            file.reopen()
        }
        if (file.fileReference == 0L) return -1
        return try {
            // Requests readBuffer.size bytes. A native throw yields -1, the same error result as
            // the checks above.
            fatNativeReadFromFile(readBuffer, file.path, offset, readBuffer.size, file.fileReference)
        }catch (th: Throwable) {
            ErrorLogger.logException()
            -1
        }
    }
    /**
     * Applies the same label rule as format: trimmed, at most 11 characters, and "USB Device" when
     * empty.
     */
    @JvmStatic
    fun setVolumeName(name: String): Boolean {
        if (!isDeviceOpen()){
            reset()
            return false
        }
        if (!ensureMounted()) return false
        var clean = name.trim().take(11)
        if (clean.isEmpty()) clean = "USB Device"
        return try {
            fatNativeSetVolumeName(clean)
        }catch (th: Throwable) {
            ErrorLogger.logException()
            false
        }
    }

    /**
     * Reopens a file missing from openFiles just as readFromFile does. A native throw is logged
     * and reported as 0 bytes, which FatFile.pwrite and write treat as a stop rather than an
     * error.
     */
    @Throws(IOException::class)
    fun writeToFile(file: FatFile, writeBuffer: ByteArray, offset: Long): Int {
        if (!isDeviceOpen()){
            reset()
            return -1
        }
        if (!ensureMounted()) return -1
        if (!openFiles.containsKey(file.path)) {
            file.reopen()
        }
        if (file.fileReference == 0L) return -1
        return try {
            fatNativeWriteToFile(writeBuffer, file.path, offset, writeBuffer.size, file.fileReference)
        }catch (th: Throwable) {
            ErrorLogger.logException()
            0
        }
    }

    /**
     * Unmounts a mounted volume first, then sets the device and runs native init with its block
     * size and sector count. A closed device resets all state and gives false; otherwise both
     * caches are emptied and mounted stays false until mount runs.
     */
    fun initDevice(device: BlockDevice2): Boolean {
        if (mounted) {
            unmount()
        }
        this.device = device
        if (!isDeviceOpen()){
            reset()
            return false
        }
        mounted = false
        initialized = try {
            fatNativeInitJni(getBlockSize(), getSectorCount())
        }catch (th: Throwable) {
            ErrorLogger.logException()
            return false
        }
        openFiles.clear()
        knownDirs.clear()
        return initialized
    }

    /**
     * START sets the shared position, CURRENT adds to it, END counts back from the device size,
     * and any other origin keeps it. With position 100, CURRENT and 50 give 150; on a 1000-byte
     * device, END and 24 give 976. No bounds are applied.
     */
    @JvmStatic
    fun seek(offset: Long, whence: Int): Long {
        var newPosition = offset
        when (whence) {
            SeekOrigin.START -> newPosition = offset
            SeekOrigin.CURRENT -> newPosition = position + offset
            SeekOrigin.END -> newPosition = (device?.size ?: 0L) - offset
            else -> newPosition = position
        }
        position = newPosition
        return position
    }

    /**
     * Origin codes used both by seek here and by FatFile.seek.
     */
    object SeekOrigin {
        const val START = 0
        const val CURRENT = 1
        const val END = 2
    }
}
