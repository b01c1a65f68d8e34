/*
 * Defines an abstract file handle: subclasses supply opening, closing, seeking, length changes and
 * positional reads and writes, and the base class adds blocking helpers on top of them. setLength
 * and the output stream use runBlocking to bridge suspending calls into ordinary blocking code.
 * The descriptor fd is taken from fileReference, or from the path's hash when the reference does
 * not fit.
 */
package unnamed

import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

abstract class FileHandle {

    abstract suspend fun open(): Boolean

    abstract fun reopen(): Boolean

    abstract fun close(closeHandle: Boolean = false)

    abstract fun isOpened(): Boolean

    abstract val fileName: String?

    abstract var fileReference: Long

    abstract var fileSize: Long

    abstract fun setFileLength(value: Long): Boolean

    /**
     * Blocks the calling thread until setFileLength finishes on the IO dispatcher; its Boolean
     * result is dropped.
     */
    fun setLength(length: Long) {
        runBlocking(Dispatchers.IO) {
            setFileLength(length)
        }
    }

    /** A stream that writes the file from its start; closing it closes the file. */
    fun openOutputStream() = java.io.BufferedOutputStream(object : java.io.OutputStream() {
        // Starts at 0, so each stream writes from the start of the file and advances by every
        // chunk written.
        private var position = 0L
        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)
        override fun write(b: ByteArray, off: Int, len: Int) {
            // If pwrite returns fewer bytes than len, an IOException naming path is thrown and
            // position stays unchanged.
            if (runBlocking { pwrite(position, b, off, len) } != len) throw java.io.IOException("Write failed: $path")
            position += len
        }
        // Closing the BufferedOutputStream flushes its 1 shl 20 = 1,048,576-byte buffer through
        // write before this close runs, which calls the handle's close(false).
        override fun close() = close(false)
    }, 1 shl 20)

    abstract var currentOffset: Long

    abstract fun seek(offset: Long, origin: Int): Long

    abstract suspend fun pwrite(position: Long, buffer: ByteArray, offset: Int = 0, size: Int = buffer.size - offset): Int

    abstract suspend fun pread(position: Long, buffer: ByteArray, offset: Int = 0, size: Int = buffer.size - offset): Int

    abstract val path: String

    abstract val isDir: Boolean

    /**
     * Example: a fileReference of 7 gives 7, and 0 gives -1; a negative reference or one of
     * 3,000,000,000 gives the absolute value of path.hashCode().
     */
    val fd: Int get() {
        // Если ссылка на файл укладывается в int, то используем её.
        if (fileReference > 0L && fileReference < 2147483646L) {
            return fileReference.toInt()
        }
        if (fileReference == 0L) {
            return -1
        }
        return abs(path.hashCode())
    }

    /**
     * Origin codes for seek, numbered like the C lseek constants.
     */
    companion object SeekOrigin {
        const val SEEK_SET = 0
        const val SEEK_CUR = 1
        const val SEEK_END = 2
    }
}
