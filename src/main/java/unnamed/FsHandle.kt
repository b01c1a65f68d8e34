package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * A file of the app's own volume, opened for a WIM library "fs:" path (WimLibIO): read, write and
 * seek move the file's own offset; the other calls give 0 on success and -1 on failure.
 */
class FsHandle(@JvmField val file: FileHandle, @JvmField val descriptor: FsFileWrapper) {
    /** Where the handle's flushes run (FlushBlock); the handle is its own block I/O. */
    val scope = CoroutineScope(Dispatchers.IO)
    val blockIo get() = this
    val session get() = this

    suspend fun close(): Int {
        file.close()
        return 0
    }

    suspend fun stat(): Int = if (file.isOpened() || file.reopen()) 0 else -1

    suspend fun lstat(): Int = stat()

    suspend fun flush(): Int = stat()

    suspend fun pread(offset: Long, buf: ByteArray, count: Int): Int = file.pread(offset, buf, 0, count)

    suspend fun pwrite(offset: Long, buf: ByteArray, count: Int): Int = file.pwrite(offset, buf, 0, count)

    suspend fun read(buf: ByteArray, count: Int): Int {
        val n = pread(file.currentOffset, buf, count)
        if (n > 0) file.currentOffset += n
        return n
    }

    suspend fun write(buf: ByteArray, count: Int): Int {
        val n = pwrite(file.currentOffset, buf, count)
        if (n > 0) file.currentOffset += n
        return n
    }

    fun seek(offset: Long): Long = seek(offset, FileHandle.SEEK_SET)

    fun seek(offset: Long, whence: Int): Long = file.seek(offset, whence)
}
