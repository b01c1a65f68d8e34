package unnamed

import androidx.lifecycle.MutableLiveData
import com.google.common.primitives.Longs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * A block device implementation backed by a regular file.
 */
class FileBlockDevice(
    val sourceFile: File,
    private val sizeLimit: Long? = null,
) : BlockDevice {

    /**
     * Every offset in this class is a multiple of this fixed 512, so a block index maps to its
     * byte offset as index * 512.
     */
    private val blockSize: Int
    @Volatile internal var file: RandomAccessFile? = null
    /**
     * This is true only when the "rw" open failed and the file was opened read-only; writes on
     * such a file throw IOException from RandomAccessFile.
     */
    @Volatile private var fileOpening = false
    @Volatile private var blockCount = 0L
    @Volatile private var cachedSize = 0L
    private val availability: MutableLiveData<Boolean?>

    init {
        blockSize = 512
        availability = MutableLiveData()
    }


    /**
     * Writes data to the file at a specified offset, optionally forcing it to disk.
     *
     * @param offset The offset in the file to start writing at
     * @param buffer The buffer containing data to write
     * @param offset1 The offset in the buffer to start reading from
     * @param length The number of bytes to write
     * @param sync Whether to ensure the write is committed to disk
     * @return The number of bytes written
     */
    suspend fun writeSync(
        offset: Long,
        buffer: ByteArray,
        offset1: Int,
        length: Int,
        sync: Boolean,
    ): Int = withContext(Dispatchers.IO) {
        validateIoRange(offset, buffer, offset1, length, true)
        val f = file ?: return@withContext 0
        f.seek(offset)
        f.write(buffer, offset1, length)
        // Failures of force are raised as IOException, so the full length is reported only once
        // the data was flushed.
        if (sync) try {
            f.channel.force(true)
        } catch (e: Exception) {
            throw IOException("Failed to force data to disk: $sourceFile", e)
        }
        length
    }


    /**
     * Reads data from the file at a specified offset into the start of a buffer.
     *
     * @param offset The offset in the file to start reading from
     * @param buffer The buffer to read data into
     * @param length The number of bytes to read
     * @return The number of bytes actually read, or -1 if nothing was read
     */
    suspend fun read(
        offset: Long,
        buffer: ByteArray,
        length: Int,
    ): Int = withContext(Dispatchers.IO) {
        validateIoRange(offset, buffer, 0, length, false)
        val f = file ?: return@withContext -1
        // This clamps the read to the bytes left before the device end: with size 1000, offset 990
        // and length 64 it reads 10.
        val toRead = minOf(length.toLong(), getSize() - offset).toInt()
        f.seek(offset)
        var t = 0
        // The loop is needed because RandomAccessFile.read may return fewer bytes than asked; a
        // non-positive result stops it early.
        while (t < toRead) {
            val n = f.read(buffer, t, toRead - t)
            if (n <= 0) break
            t += n
        }
        // Returns -1 when no bytes were read, matching stream end-of-data, unlike readBlocks which
        // returns 0.
        if (t <= 0) -1 else t
    }

    /**
     * Writes data to the file at a specified offset from a buffer.
     *
     * @param offset The offset in the file to start writing at
     * @param buffer The buffer containing data to write
     * @param offset1 The offset in the buffer to start reading from
     * @param length The number of bytes to write
     * @return The number of bytes written
     */
    suspend fun writeChunk(
        offset: Long,
        buffer: ByteArray,
        offset1: Int,
        length: Int,
    ): Int = withContext(Dispatchers.IO) {
        validateIoRange(offset, buffer, offset1, length, true)
        val f = file ?: return@withContext 0
        f.seek(offset)
        f.write(buffer, offset1, length)
        length
    }

    /**
     * Writes the whole buffer to the open file at the given offset; the count, or -1 when no file
     * is open.
     */
    internal suspend fun withIoContext(buffer: ByteArray, offset: Long): Int = withContext(Dispatchers.IO) {
        val f = file ?: return@withContext -1
        f.seek(offset)
        f.write(buffer)
        buffer.size
    }

    /** The checks of a write at a block (writeChunk): the same as a read's. */
    suspend fun prepareWrite(blockIndex: Long, buffer: ByteArray, offset: Int, length: Int) =
        validateBlockAccess(blockIndex, buffer, offset, length)


    /** The engines' synchronous read: the whole call runs on the IO dispatcher. */
    override fun read(length: Int, offset: Long, buffer: ByteArray): Int = runBlocking { read(offset, buffer, length) }

    override fun write(length: Int, offset: Long, buffer: ByteArray): Int = runBlocking { writeChunk(offset, buffer, 0, length) }

    /**
     * Gets the total size of the device.
     *
     * Once the size has been computed it is returned from the cache; until then it is
     * derived from the block count and the block size.
     *
     * @return The total number of bytes of the device
     */
    override fun getSize(): Long {
        // Cache file size to avoid frequent file operations
        if (cachedSize <= 0) {
            // While blockCount is still 0 this yields 0 and is retried on the next call; once
            // positive the value sticks. For example, 3 blocks give 1536.
            cachedSize = blockCount * blockSize
        }
        return cachedSize
    }

    /**
     * Computes the actual size of the file.
     *
     * If the file is not open yet, returns the sizeLimit or the file's length.
     * Otherwise returns the sizeLimit if set, else the maximum of the open file's length,
     * its channel size and the file's length on disk.
     *
     * @return The computed size of the file in bytes
     */
    fun computeFileSize(): Long {
        var actualSize: Long = 0

        if (file == null) {
            // File not open yet, size based on sizeLimit or file length
            return if (sizeLimit != null) sizeLimit.toLong() else sourceFile.length()
        }

        // sizeLimit wins even when the file on disk is larger, and even if the file could not be
        // extended to it.
        if (sizeLimit != null) {
            actualSize = sizeLimit.toLong()
        } else {
            var fsz: Long? = null
            try {
                fsz = file?.length()
            } catch (e: Exception) {
            }

            var csz: Long? = null
            try {
                csz = file?.channel?.size()
            } catch (e: Exception) {
            }

            val fileLength: Long = sourceFile.length()
            // A source that throws counts as 0, and the largest of the three lengths is taken.
            actualSize = Longs.max(Longs.max(fsz ?: 0L, csz ?: 0L), fileLength)
        }

        // Ensure we don't have a negative size
        return if (actualSize > 0) actualSize else 0
    }

    /**
     * Implementation of BlockDevice interface to get the count of blocks.
     */
    override fun blockCount(): Long {
        return blockCount
    }

    /**
     * Implementation of BlockDevice interface to get the size of blocks.
     */
    override fun getBlockSize(): Int {
        return blockSize
    }

    /**
     * Implementation of BlockDevice interface to check if the device is closed.
     */
    override fun isClosed(): Boolean {
        // After RandomAccessFile.close the descriptor is no longer valid, so a closed file reports
        // true here too.
        val f = file ?: return true
        val fd = f.fd
        return null == fd || !fd.valid()
    }

    /**
     * Implementation of BlockDevice interface to get the availability observable.
     */
    fun availability(): MutableLiveData<Boolean?>? {
        return availability
    }

    /**
     * Implementation of BlockDevice interface to read data starting at a block.
     */
    suspend fun readBlocks(
        blockIndex: Long,
        buffer: ByteArray,
        offset: Int,
        length: Int,
    ): Int = withContext(Dispatchers.IO) {
        validateBlockAccess(blockIndex, buffer, offset, length)
        val f = file ?: return@withContext 0

        // The product is Long, so large indices do not wrap in Int; block 3 starts at byte 1536.
        val dataOffset = blockSize * blockIndex
        val toRead = minOf(length.toLong(), getSize() - dataOffset).toInt()
        f.seek(dataOffset)
        var t = 0
        while (t < toRead) {
            // Bytes land after the caller's offset in the buffer, and the count is clamped to the
            // device end as in read.
            val n = f.read(buffer, offset + t, toRead - t)
            if (n <= 0) break
            t += n
        }
        t
    }

    /**
     * Validates access to the file by reading a byte at the start and at the end of it.
     *
     * @return true if the file is accessible, false otherwise
     */
    suspend fun probeAccess(): Boolean {
        try {
            if (getSize() <= 0) return false

            val buf = ByteArray(1)
            // Validation errors thrown by read are caught below and turn into false.
            var bytesRead = read(0, buf, 1)
            if (bytesRead != 1) return false

            // Try reading from the end
            bytesRead = read(getSize() - 1, buf, 1)
            return bytesRead == 1
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Opens the file and initializes the device properties.
     */
    suspend fun openFileSuspend() = openFile()

    /**
     * Opens the file read-write, falling back to read-only, extends it to sizeLimit
     * if it is smaller and computes the size and block count of the device.
     */
    private suspend fun openFile() {
        // If the read-only fallback also throws, that exception propagates and file keeps its
        // previous value.
        val opened = try {
            val r = withContext(Dispatchers.IO) { RandomAccessFile(sourceFile, "rw") }
            fileOpening = false
            r
        } catch (ex: Exception) {
            val r = withContext(Dispatchers.IO) { RandomAccessFile(sourceFile, "r") }
            fileOpening = true
            r
        }
        val previous = synchronized(this) { file.also { file = opened } }
        if (previous != null && previous !== opened) {
            withContext(Dispatchers.IO) { previous.close() }
        }
        if (file == null) {
            throw IOException("Failed to open file: $sourceFile")
        }

        // Current length is the largest of the open file's length, its channel size and the length on disk
        val currentLength = Longs.max(
            Longs.max(
                withContext(Dispatchers.IO) { file?.length() ?: 0L },
                withContext(Dispatchers.IO) { file?.channel?.size() ?: 0L },
            ),
            sourceFile.length(),
        )

        // If sizeLimit is set and current size is less, extend the file
        if (sizeLimit != null && sizeLimit > 0 && currentLength < sizeLimit) {
            try {
                withContext(Dispatchers.IO) {
                    file?.setLength(sizeLimit)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // This must run before blockCount is derived, so getSize returns the real byte size rather
        // than blockCount * 512.
        cachedSize = computeFileSize()
        // Rounds up to whole blocks: 1000 bytes give 2 blocks while getSize still reports 1000.
        blockCount = if (getSize() % blockSize == 0L) {
            getSize() / blockSize
        } else {
            (getSize() / blockSize) + 1
        }

        // LiveData.value may only be set on the main thread.
        withContext(Dispatchers.Main) {
            availability.value = true
        }
    }


    /**
     * Validates that the data offset lies within the file and that the device is available.
     *
     * @param dataOffset The data offset to validate
     * @return An error message, or null if the offset is valid
     */
    private suspend fun validateOffset(dataOffset: Long): String? {
        if (file == null) {
            openFile()
        }
        // Unlike the other checks, this recomputes the size through computeFileSize instead of the
        // cached getSize.
        if (dataOffset !in 0 until computeFileSize()) {
            return "Invalid offset: $dataOffset (file size: ${computeFileSize()})"
        }
        if (availability.value != true) {
            return "Device not available"
        }
        return null
    }

    /**
     * Validates offset, buffer and length parameters of a byte-level read or write.
     *
     * @param dataOffset The offset in the file
     * @param buffer The buffer to validate
     * @param bufferOffset The offset in the buffer
     * @param length The length of data to process
     * @param isWrite Whether the operation is a write
     * @throws IOException if validation fails
     */
    internal suspend fun validateIoRange(
        dataOffset: Long,
        buffer: ByteArray,
        bufferOffset: Int,
        length: Int,
        isWrite: Boolean,
    ) {
        // Any I/O call opens the file lazily, so validation runs against the computed size.
        if (file == null) {
            openFile()
        }
        if (dataOffset < 0) {
            throw IOException("Data offset cannot be negative: $dataOffset")
        }
        if (blockSize <= 0) {
            throw IOException("Invalid blockSize: $blockSize")
        }
        if (bufferOffset < 0) {
            throw IOException("Offset cannot be negative: $bufferOffset")
        }
        if (length < 0) {
            throw IOException("Length cannot be negative: $length")
        }
        if (buffer.size < bufferOffset + length) {
            throw IOException("Buffer too small: size=" + buffer.size + ", required=" + (bufferOffset + length))
        }

        // Check if the operation is within bounds
        if (isWrite) {
            // A write must end within the device; a read only needs to start inside it, because
            // read clamps the rest.
            if (dataOffset + length > getSize()) {
                throw IOException("Write operation exceeds device size: dataOffset=$dataOffset, length=$length, deviceSize=${getSize()}")
            }
        } else {
            if (dataOffset >= getSize()) {
                throw IOException("Read offset exceeds device size: dataOffset=$dataOffset, deviceSize=${getSize()}")
            }
        }

        // This check comes after the range checks, so a range error is reported before an
        // unavailable device.
        if (availability.value != true) {
            throw IOException("Device not available")
        }

    }

    /**
     * Validates block access parameters for read operations
     *
     * @param blockIndex The index of the block to access
     * @param buffer The buffer to read into
     * @param offset The offset in the buffer
     * @param length The length to read
     * @throws IOException if validation fails
     */
    private suspend fun validateBlockAccess(
        blockIndex: Long,
        buffer: ByteArray,
        offset: Int,
        length: Int,
    ) {
        if (file == null) {
            openFile()
        }
        if (blockSize <= 0) {
            throw IOException("Invalid blockSize: $blockSize")
        }
        if (offset < 0) {
            throw IOException("Offset cannot be negative: $offset")
        }
        if (length < 0) {
            throw IOException("Length cannot be negative: $length")
        }

        // Verify the data offset calculation
        val dataOffset = blockSize * blockIndex
        // This is negative for a negative block index, or if the Long product overflows.
        if (dataOffset < 0) {
            throw IOException("Data offset calculation resulted in negative value: " + dataOffset)
        }

        if (dataOffset >= getSize()) {
            throw IOException("Block offset exceeds device size: blockOffset=" + blockIndex + ", dataOffset=" + dataOffset + ", deviceSize=" + getSize())
        }

        if (buffer.size < offset + length) {
            throw IOException("Buffer too small: size=" + buffer.size + ", required=" + (offset + length))
        }

        if (availability.value != true) {
            throw IOException("Device not available")
        }

    }

    /**
     * Opens the file if it's not already open and marks the device as available.
     */
    suspend fun openDevice() {
        withContext(Dispatchers.IO) {
            if (null == file) {
                openFile()
            }
        }

        // This is set even when the file was already open; openFile itself sets it as well.
        withContext(Dispatchers.Main) {
            availability.setValue(true)
        }
    }

    /** The private steps as the callers outside reach them. */
    companion object {
        @JvmStatic suspend fun probeAccess(device: FileBlockDevice): Boolean = device.probeAccess()

        @JvmStatic suspend fun validateOffset(device: FileBlockDevice, dataOffset: Long): String? = device.validateOffset(dataOffset)

        @JvmStatic suspend fun openFile(device: FileBlockDevice) = device.openFile()

        @JvmStatic suspend fun validateBlockAccess(device: FileBlockDevice, blockIndex: Long, buffer: ByteArray, offset: Int, length: Int) =
            device.validateBlockAccess(blockIndex, buffer, offset, length)
    }
}
