/*
 * Wraps one entry on an NTFS volume as a FileHandle backed by native calls on Ntfs. A nonzero
 * fileReference marks it open. reopen closes any old handle, gets a fresh one from Ntfs.openFile
 * by path, and copies its fields in. read and write move the shared cursor currentOffset and pass
 * it to pread and pwrite, which take explicit offsets and run on the IO dispatcher.
 */
package com.torbera.filesystems.fs.ntfs

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ErrorLogger
import unnamed.FileHandle
import unnamed.RegexUtils
import unnamed.StringConcat
import unnamed.StringUtils

class NtfsFile(
    name: String?,
    isDir: Boolean,
    path: String?,
    size: Long,
    dateModified: Long,
    fr: Long
) : FileHandle() {
    override var fileName = ""
    @set:JvmName("setPath")
    var storedPath: String = ""
    override var isDir: Boolean = false
    var dateModified: Long = 0
    override var fileSize: Long = 0
    /**
     * Zero means no native handle is held; isOpened, close, reopen and setFileLength all test it.
     */
    override var fileReference: Long = 0
    override var currentOffset: Long = 0

    init {
        if (name != null) fileName = name
        this.isDir = isDir
        fileSize = size
        this.dateModified = dateModified
        if (path != null) storedPath = path
        fileReference = fr
    }

    constructor(name: String?, isDir: Boolean, size: Long, dateModified: Long) : this(
        name,
        isDir,
        null,
        size,
        dateModified,
        0
    )

    private constructor() : this(null, false, null, 0, 0, 0)

    /**
     * Drops the native handle by one of three paths. With no device, Ntfs is reset and no native
     * call is made. An unmounted volume just forgets the handle. A mounted one closes natively
     * only once the helper is idle. If the helper never goes idle or the native close throws,
     * fileReference stays set, and a throw also skips the offset reset.
     */
    public override fun close(keepOffset: Boolean) {
        if (fileReference == 0L) return
        if (!Ntfs.isDeviceOpen()) {
            Ntfs.reset()
            fileReference = 0
        } else if (Ntfs.ensureMounted()) {
            if (Ntfs.waitForHelperIdle()) {
                try {
                    Ntfs.ntfsNativeCloseFile(path, fileReference)
                } catch (err: Throwable) {
                    ErrorLogger.log()
                    return
                }
                Ntfs.openFiles.remove(path)
                fileReference = 0
            }
        } else {
            fileReference = 0
        }
        if (!keepOffset) currentOffset = 0
    }

    val parentFile: FileHandle?
        get() {
            // The parent built here has zero size, date and reference, so it is a closed directory
            // handle.
            if (storedPath.length == 0) return null
            val path = StringUtils.substringBeforeLast(storedPath, "/", "")
            return if (path.length == 0) null else NtfsFile(
                path.substringAfterLast('/'),
                true,
                path,
                0,
                0,
                0
            )
        }

    override fun isOpened(): Boolean = fileReference != 0L

    @Throws(IOException::class)
    override suspend fun open(): Boolean = withContext(Dispatchers.IO) { reopen() }

    suspend fun read(buf: ByteArray): Int = withContext(Dispatchers.IO) {
        val count = pread(currentOffset, buf, 0, buf.size)
        // Only a positive count moves the cursor, so a zero or negative result leaves it in place.
        if (count > 0) currentOffset += count
        count
    }

    @Throws(IOException::class)
    override suspend fun pread(fileOffset: Long, buffer: ByteArray, offset: Int, length: Int): Int =
        withContext(Dispatchers.IO) {
            Ntfs.ntfsNativeReadFile(fileReference, path, fileOffset, buffer, offset, length)
        }


    suspend fun write(buf: ByteArray): Int = withContext(Dispatchers.IO) {
        val count = pwrite(currentOffset, buf, 0, buf.size)
        if (count > 0) currentOffset += count
        // Writing past the end grows the cached size: with fileSize 100 and the cursor at 90,
        // writing 20 bytes gives a cursor of 110 and a fileSize of 110.
        if (currentOffset > fileSize) fileSize = currentOffset
        count
    }

    @Throws(IOException::class)
    override suspend fun pwrite(fileOffset: Long, buffer: ByteArray, offset: Int, length: Int): Int =
        withContext(Dispatchers.IO) {
            Ntfs.ntfsNativeWriteFile(fileReference, path, fileOffset, buffer, offset, length)
        }

    @Throws(IOException::class)
    public override fun reopen(): Boolean {
        // close(true) keeps currentOffset, so the reopened file resumes at the same position. If
        // the close left the handle set, the reopen is refused.
        if (fileReference != 0L) close(true)
        if (fileReference != 0L) return false
        return try {
            val file =
                Ntfs.openFile(path) ?: run {
                    fileReference = 0
                    return false
                }
            // These values come from the freshly opened handle and replace the cached ones.
            fileReference = file.fileReference
            storedPath = file.storedPath
            fileName = file.fileName
            fileSize = file.fileSize
            isDir = file.isDir
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // Collapses runs of backslashes or slashes into a single "/" on the rooted path
    public override val path: String
        get() = RegexUtils.replaceAll("\\\\+|/+", StringConcat.concat("/", storedPath), "/")

    // seekOrigin: 0 = from start, 1 = from current offset, 2 = back from end of file
    public override fun seek(offset: Long, seekOrigin: Int): Long {
        // Example with fileSize 100: seek(30, 2) gives 70, then seek(50, 1) gives 120, which is
        // clamped to 100. Any other origin leaves the cursor unchanged but still clamps it.
        when (seekOrigin) {
            0 -> currentOffset = offset
            1 -> currentOffset += offset
            2 -> currentOffset = fileSize - offset
        }
        if (currentOffset < 0) currentOffset = 0
        if (currentOffset > fileSize) currentOffset = fileSize
        return currentOffset
    }

    fun tell() = currentOffset

    public override fun setFileLength(newLength: Long): Boolean {
        if (!Ntfs.isDeviceOpen()) {
            Ntfs.reset()
            return false
        }
        if (Ntfs.waitForHelperIdle() && Ntfs.ensureMounted()) {
            // The file is reopened only when Ntfs has no entry for this path. The cached size
            // changes only if the native call reports success.
            if (!Ntfs.openFiles.containsKey(path)) reopen()
            if (fileReference != 0L) try {
                val ok = Ntfs.ntfsNativeSetFileLength(fileReference, path, newLength)
                if (ok) fileSize = newLength
                return ok
            } catch (err: Throwable) {
                ErrorLogger.log()
                return false
            }
        }
        return false
    }

    companion object
}
