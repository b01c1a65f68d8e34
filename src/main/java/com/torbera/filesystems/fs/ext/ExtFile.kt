/*
 * Represents one file in the Ext volume as a handle that counts as open while fileReference is
 * non-zero. read and write pass currentOffset to Ext.readFile and Ext.writeFile on the IO
 * dispatcher and never advance it. pread and pwrite move it for one call and then restore it.
 * reopen takes a fresh reference through Ext.openFile, close releases it and removes the path from
 * Ext.fileCache, and seek keeps the offset between 0 and fileSize.
 */
package com.torbera.filesystems.fs.ext

import java.io.IOException
import unnamed.CoroutineLauncher
import unnamed.DispatcherHolder
import unnamed.ErrorLogger
import unnamed.FileHandle
import unnamed.RegexUtils
import unnamed.TextUtil

class ExtFile(name: String?, isDir: Boolean, path: String?, size: Long, dateModified: Long, fileReference: Long) : FileHandle() {
    override var currentOffset: Long = 0
    override var fileReference: Long = 0
    override var fileSize: Long = 0
    override var fileName: String = ""
    override var isDir: Boolean = false
    /**
     * Kept as given. The path getter adds a leading slash and collapses separators on every read.
     */
    private var rawPath: String = ""
    var dateModified: Long = 0

    init {
        this.fileName = name ?: ""
        this.isDir = isDir
        this.fileSize = size
        this.rawPath = path ?: ""
        this.dateModified = dateModified
        this.fileReference = fileReference
    }

    private constructor() : this(null, false, null, 0L, 0L, 0L)

    companion object {
        const val SEEK_SET = 0
        const val SEEK_CUR = 1
        const val SEEK_END = 2
    }

    override fun isOpened(): Boolean {
        return fileReference != 0L
    }

    @Throws(IOException::class)
    override suspend fun open() = CoroutineLauncher.runOn(DispatcherHolder.io) {
        reopen()
    }

    /**
     * Reads into a copy of buffer[offset, offset + length) and copies back only a positive count.
     * For example, offset 10 and length 100 use indices 10 to 109.
     */
    @Throws(IOException::class)
    override suspend fun pread(fileOffset: Long, buffer: ByteArray, offset: Int, length: Int) = CoroutineLauncher.runOn(DispatcherHolder.io) {
        val origCurr = currentOffset
        currentOffset = fileOffset
        val chunk = buffer.copyOfRange(offset, offset + length)
        val res = read(chunk)
        if (res > 0) {
            chunk.copyInto(buffer, offset, 0, res)
        }

        currentOffset = origCurr
        res
    }

    @Throws(IOException::class)
    override suspend fun pwrite(fileOffset: Long, buffer: ByteArray, offset: Int, length: Int) = CoroutineLauncher.runOn(DispatcherHolder.io) {
        val origCurr = currentOffset
        currentOffset = fileOffset
        val res = write(buffer.copyOfRange(offset, offset + length))
        currentOffset = origCurr
        res
    }

    /**
     * Leaves path empty and reference 0, so the handle starts closed.
     */
    constructor(name: String?, isDir: Boolean, size: Long, dateModified: Long) : this(name, isDir, "", size, dateModified, 0L)

    /**
     * Reopens a handle that is no longer cached before resizing. fileSize is updated only when
     * native code reports success.
     */
    override fun setFileLength(newLength: Long): Boolean {
        if (!Ext.isDeviceReady()) {
            Ext.resetState()
            return false
        }
        if (!Ext.isMounted()) return false
        if (!Ext.fileCache.containsKey(path)) {
            reopen()
        }
        if (fileReference == 0L) return false
        var value = false
        runCatching {
            value = Ext.extNativeSetFileSize(fileReference, newLength)
        }.onFailure {
            ErrorLogger.onNativeError()
            return false
        }
        if (value) fileSize = newLength
        return value
    }

    /**
     * Closes while keeping currentOffset, so a position set by seek survives the reopen. If the
     * close failed and kept its reference, it returns false. Ext.openFile caches a handle object
     * of its own, and this object copies that handle's reference and metadata.
     */
    @Throws(IOException::class)
    override fun reopen(): Boolean {
        if (fileReference != 0L) close(true)
        if (fileReference != 0L) return false
        return try {
            val cache = Ext.fileCache
            val file = Ext.openFile(rawPath)
            if (file == null) {
                fileReference = 0L
                false
            } else {
                fileReference = file.fileReference
                rawPath = file.rawPath
                fileName = file.fileName
                fileSize = file.fileSize
                isDir = file.isDir
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Unlike Ext.normalizePath, this keeps a trailing slash, so "a//b/" reads as "/a/b/".
     */
    override var path: String
        get() = RegexUtils.replaceAll("\\\\+|/+", "/$rawPath", "/")
        set(value) {
            rawPath = value
        }

    val parentFile: FileHandle?
        get() {
            if(rawPath.isEmpty()) return null
            // For example, "/docs/a.txt" gives "/docs", while "/a.txt" gives "".
            val dirPath = TextUtil.substringBeforeLast(rawPath, "/", "")
            // A name with no slash, or a root-level entry like "/a", has no parent. The parent is
            // an unopened handle whose name is the last part of the directory path.
            if(dirPath.isEmpty()) return null
            return ExtFile(TextUtil.substringAfterLast(dirPath, "/"), true, dirPath, 0, 0, 0)
        }

    /**
     * A missing device resets all Ext state and just zeroes the reference. When the volume is
     * unmounted, the reference is zeroed without a native call. A native close that throws returns
     * early, keeping both the reference and the offset.
     */
    override fun close(keepOffset: Boolean) {
        if (fileReference == 0L) return
        if (!Ext.isDeviceReady()) {
            Ext.resetState()
            fileReference = 0
        } else {
            if (Ext.isMounted()) {
                runCatching {
                    Ext.extNativeCloseFile(path, fileReference)
                }.onFailure {
                    ErrorLogger.onNativeError()
                    return
                }
                Ext.fileCache.remove(path)
            }
            fileReference = 0
        }
        if (!keepOffset) {
            currentOffset = 0
        }
    }

    /**
     * The buffer must not be null, and currentOffset is left where it was.
     */
    suspend fun read(buf: ByteArray?) = CoroutineLauncher.runOn(DispatcherHolder.io) {
        Ext.readFile(this@ExtFile, buf!!, currentOffset)
    }

    fun tell(): Long {
        return currentOffset
    }

    /**
     * For example, fileSize 100 with SEEK_END 30 gives 70, while SEEK_CUR past the end clamps to
     * 100. An unknown origin keeps the offset but still applies the clamp.
     */
    override fun seek(offset: Long, seekOrigin: Int): Long {
        when (seekOrigin) {
            SEEK_SET -> currentOffset = offset
            SEEK_CUR -> currentOffset += offset
            SEEK_END -> currentOffset = fileSize - offset
        }

        if (currentOffset < 0) {
            currentOffset = 0
        }
        if (currentOffset > fileSize) {
            currentOffset = fileSize
        }
        return currentOffset
    }

    /**
     * The buffer must not be null, and currentOffset is not advanced after writing.
     */
    suspend fun write(buf: ByteArray?) = CoroutineLauncher.runOn(DispatcherHolder.io) {
        Ext.writeFile(this@ExtFile, buf!!, currentOffset)
    }
}
