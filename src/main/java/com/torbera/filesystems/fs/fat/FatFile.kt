/*
 * Represents one file or directory of the FAT volume as a FileHandle, holding its name, size,
 * date, a byte cursor and the native file reference issued through Fat. reopen obtains a reference
 * from Fat.openFile, and close releases it, removing the path from Fat.openFiles when the volume
 * is mounted; Fat's readFromFile and writeToFile reopen a handle whose path has left that map.
 * pread and pwrite work at explicit offsets, while read and write use tell and seek to move
 * currentOffset. The suspend methods run their work on Dispatchers.IO.
 */
package com.torbera.filesystems.fs.fat

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.ErrorLogger
import unnamed.FileHandle

class FatFile: FileHandle {
    /**
     * Cursor for read, write and tell; seek keeps it within 0 to fileSize, and pread and pwrite
     * neither read nor move it.
     */
    override var currentOffset: Long = 0
    var dateModified: Long = 0
    override var fileName = ""
    override var fileReference: Long = 0
    override var fileSize: Long = 0
    override var isDir: Boolean = false
    /**
     * Stored as given; path normalizes it on every read, while parentFile splits the raw text.
     */
    private var rawPath = ""

    /**
     * The path setter runs only for a non-null path, so a null path leaves path reading "/".
     */
    constructor(name: String?, isDir: Boolean, path: String?, size: Long, dateModified: Long, fileReference: Long) {
        if (name != null) this.fileName = name
        this.isDir = isDir
        this.fileSize = size
        this.dateModified = dateModified
        if (path != null) this.path = path
        this.fileReference = fileReference
    }

    /**
     * Leaves path empty, so path returns "/" until setPath is called.
     */
    constructor(name: String?, isDir: Boolean, size: Long, dateModified: Long) {
        if (name != null) this.fileName = name
        this.isDir = isDir
        this.fileSize = size
        this.dateModified = dateModified
    }

    private constructor()

    /**
     * Does nothing for a handle without a reference, not even resetting the offset. A closed
     * device resets Fat and drops the reference. When mounted, the native close runs and the path
     * leaves Fat.openFiles, but a throw there returns with the reference and offset kept. When the
     * volume cannot be mounted, the reference is dropped without a native close.
     */
    override fun close(keepOffset: Boolean) {
        if (fileReference != 0L) {
            if (!Fat.isDeviceOpen()){
                Fat.reset()
                fileReference = 0
            } else {
                if (Fat.ensureMounted()) {
                    try {
                        Fat.fatNativeCloseFile(fileReference)
                    }catch (th: Throwable){
                        ErrorLogger.logException()
                        return
                    }
                    Fat.openFiles.remove(path)
                }
                fileReference = 0
            }
            if (!keepOffset) currentOffset = 0L
        }
    }

    /**
     * Returns null for entries directly under root: "/a" yields "". For "/a/b" the result is a
     * directory handle named "a" with path "/a".
     */
    val parentFile: FileHandle?
        get() {
            if (rawPath.isEmpty()) return null
            val parent = rawPath.substringBeforeLast("/", "").ifEmpty { return null }
            return FatFile(parent.substringAfterLast("/"), true, parent, 0, 0,0)
        }

    /**
     * Collapses slash and backslash runs and adds a leading slash but keeps a trailing slash,
     * unlike Fat.normalizePath: "a//b/" reads as "/a/b/".
     */
    override var path: String
        get() = ("/" + rawPath).replace("\\\\+|/+".toRegex(), "/")
        set(value) {
            rawPath = value
        }

    override fun isOpened(): Boolean {
        return fileReference != 0L
    }

    /**
     * Runs reopen on the IO dispatcher.
     */
    @Throws(IOException::class)
    override suspend fun open(): Boolean {
        return withContext(Dispatchers.IO) {
            reopen()
        }
    }

    /**
     * Reads length bytes from fileOffset into buffer at offset. Each pass requests all remaining
     * bytes into a new chunk; a result of 0 or less, or a short read, ends the loop and the bytes
     * copied so far are returned, so a failing first read gives 0. For length 4096 and a first
     * read of 1000, 1000 bytes are copied and 1000 is returned.
     */
    @Throws(IOException::class)
    override suspend fun pread(fileOffset: Long, buffer: ByteArray, offset: Int, length: Int): Int {
        return withContext(Dispatchers.IO) {
            var readBytes = 0
            var currentOffset = fileOffset
            val bufferOffset = offset
            var bytesRemaining = length
            while (bytesRemaining > 0) {
                val bytesToRead = bytesRemaining
                val chunk = ByteArray(bytesToRead)
                val result = Fat.readFromFile(this@FatFile, chunk, currentOffset)
                if (result <= 0) break
                System.arraycopy(chunk, 0, buffer, bufferOffset + readBytes, result)
                readBytes += result
                currentOffset += result.toLong()
                bytesRemaining -= result
                if (result < bytesToRead) break
            }
            readBytes
        }
    }

    /**
     * Writes a copy of length bytes of buffer from offset at fileOffset, leaving fileSize
     * unchanged. A negative writeToFile result returns -1 even after earlier passes wrote bytes; 0
     * or a short write stops with the count so far.
     */
    @Throws(IOException::class)
    override suspend fun pwrite(fileOffset: Long, buffer: ByteArray, offset: Int, length: Int): Int {
        return withContext(Dispatchers.IO) {
            var writtenBytes = 0
            var currentOffset = fileOffset
            var bytesRemaining = length
            while (bytesRemaining > 0) {
                val bytesToWrite = bytesRemaining
                val bytesActuallyWritten = Fat.writeToFile(this@FatFile, buffer.copyOfRange(offset + writtenBytes, offset + writtenBytes + bytesToWrite), currentOffset)
                when {
                    bytesActuallyWritten < 0 -> return@withContext -1
                    bytesActuallyWritten == 0 -> break
                }
                writtenBytes += bytesActuallyWritten
                currentOffset += bytesActuallyWritten
                bytesRemaining -= bytesActuallyWritten
                if (bytesActuallyWritten < bytesToWrite) break
            }
            writtenBytes

        }
    }

    /**
     * Fills buf from the cursor, advancing it through seek after each chunk, until buf is full or
     * a read returns 0 or less; returns the bytes copied.
     */
    suspend fun read(buf: ByteArray): Int {
        return withContext(Dispatchers.IO) {
            var bytesWritten = 0
            var bytesLoaded: Int
            while (bytesWritten < buf.size) {
                val bytes = ByteArray(buf.size - bytesWritten)
                bytesLoaded = Fat.readFromFile(this@FatFile, bytes, tell())
                if (bytesLoaded <= 0) break
                for (i in 0 until bytesLoaded) {
                    buf[bytesWritten++] = bytes[i]
                }
                seek(tell() + bytesLoaded, Fat.SeekOrigin.START)
            }
            bytesWritten
        }
    }

    /**
     * Closes a live reference first, keeping the offset; if close threw and the reference is still
     * set, it returns false. Fat.openFile may hand back a cached FatFile for this path, whose
     * reference, path, name, size and kind are copied here; dateModified and currentOffset keep
     * their values.
     */
    @Throws(IOException::class)
    override fun reopen(): Boolean {
        if (fileReference != 0L) {
            close(true)
            if (fileReference != 0L) return false
        }
        return try {
            val fatFile = Fat.openFile(path) ?: run {
                fileReference = 0
                return false
            }
            fileReference = fatFile.fileReference
            path = fatFile.path
            fileName = fatFile.fileName
            fileSize = fatFile.fileSize
            isDir = fatFile.isDir
            true
        }catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Any other origin leaves the offset unchanged before clamping. With fileSize 500, END and 600
     * give -100, clamped to 0; START and 700 clamp to 500.
     */
    override fun seek(offset: Long, seekOrigin: Int): Long {
        when (seekOrigin) {
            Fat.SeekOrigin.START -> currentOffset = offset
            Fat.SeekOrigin.CURRENT -> currentOffset += offset
            Fat.SeekOrigin.END -> currentOffset = fileSize - offset
        }
        if (currentOffset < 0) currentOffset = 0
        if (currentOffset > fileSize) currentOffset = fileSize
        return currentOffset
    }

    /**
     * Reopens the file if its path is missing from Fat.openFiles, and updates fileSize only when
     * the native call succeeds; currentOffset is not clamped to the new length.
     */
    override fun setFileLength(newLength: Long): Boolean {
        if (!Fat.isDeviceOpen()){
            Fat.reset()
            return false
        }
        if (!Fat.ensureMounted()) return false
        if (!Fat.openFiles.containsKey(path)) {
            reopen()
        }
        if (fileReference == 0L) return false
        return try {
            val ok = Fat.fatNativeSetFileLength(fileReference, newLength)
            if (ok) fileSize = newLength
            ok
        }catch (th: Throwable) {
            ErrorLogger.logException()
            false
        }
    }

    fun tell(): Long {
        return currentOffset
    }

    /**
     * The whole remaining buffer is taken in one pass, so offset reaches buf.size after the first
     * write and the loop ends. fileSize grows before the seek so that the clamp does not pull the
     * cursor back: with fileSize 100 and cursor 90, writing 20 bytes sets both to 110.
     */
    suspend fun write(buf: ByteArray): Int {
        return withContext(Dispatchers.IO) {
            var total = 0
            var offset = 0
            while (offset < buf.size) {
                val length = buf.size - offset
                val bytes = buf.copyOfRange(offset, offset + length)
                offset += length
                val written = Fat.writeToFile(this@FatFile, bytes, tell())
                if (written < 0) break
                if (tell() + written > fileSize) fileSize = tell() + written
                seek(tell() + written, Fat.SeekOrigin.START)
                total += written
                if (written < length) break
            }
            total
        }
    }

    companion object
}
