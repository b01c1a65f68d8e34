package unnamed

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UriRandomAccessSource : BlockDevice2 {

    /**
     * blockCount stays 0 here until recalculateSize runs, so getSize reports 0 until then.
     */
    constructor(context: Context, deviceUri: Uri) {
        uri = deviceUri
        channel = UriRandomAccessFile(context, deviceUri, "rw")
        length = channel.length()
    }

    constructor(accessFile: UriRandomAccessFile) {
        channel = accessFile
        uri = accessFile.getUri()
        length = accessFile.length()
    }

    @Volatile
    var uri: Uri? = null

    @Volatile
    var channel: UriRandomAccessFile

    @Volatile
    var length: Long = -1

    @Volatile
    private var cachedSize: Long = 0

    @Volatile
    private var blockCount: Long = 0

    @Volatile
    private var blockSize: Int = 512

    private val liveState = MutableLiveData<Any?>()

    override fun getBlockSize(): Int = blockSize

    override fun getBlockCount(): Long = blockCount

    override fun getSize(): Long {
        // Only a non-positive value is recomputed. Once set by recalculateSize, this is the exact
        // byte length, not blocks times block size.
        if (cachedSize <= 0) cachedSize = blockCount * blockSize.toLong()
        return cachedSize
    }

    override val isClosed: Boolean
        get() {
            val inCh = channel.inputChannel
            // The source is closed only when neither channel is present and open.
            if (inCh != null && inCh.isOpen) return false
            val outCh = channel.outputChannel
            if (outCh != null && outCh.isOpen) return false
            return true
        }

    override suspend fun sync() {
        // The IO step finishes before the Main step starts.
        withContext(
            Dispatchers.IO,
            SyncCoroutine(this, null, 0)
        )
        withContext(
            Dispatchers.Main,
            SyncCoroutine(this, null, 1)
        )
    }

    suspend fun recalculateSize(): Unit {
        length = channel.length()
        // A zero or negative length gives size 0 and no blocks.
        cachedSize = if (length < 0 || length <= 0) 0 else length
        blockSize = 512
        // The count is rounded up to whole blocks: a 1000-byte length gives 1000 / 512 = 1
        // remainder 488, so 2 blocks, while getSize still returns 1000.
        blockCount = if (getSize() % blockSize == 0L) getSize() / blockSize else getSize() / blockSize + 1
        withContext(
            Dispatchers.Main,
            SyncCoroutine(this, null, 2)
        )
    }

    override suspend fun read(offset: Long, buf: ByteArray, idx: Int, len: Int): Int {
        return withContext(
            Dispatchers.IO,
            ChunkTransferJob(this, idx, len, offset, buf, null, 0)
        )
    }

    override suspend fun readAt(offset: Long, dest: ByteArray, startPos: Int): Int {
        return withContext(
            Dispatchers.IO,
            UsbDeviceTask(this, offset, startPos, dest, null)
        )
    }

    override suspend fun write(offset: Long, buf: ByteArray, idx: Int, len: Int): Int {
        return withContext(
            Dispatchers.IO,
            ChunkTransferJob(this, idx, len, offset, buf, null, 1)
        )
    }

    override suspend fun writeBlocks(offset: Long, data: ByteArray, startSector: Int, sectorCount: Int, force: Boolean): Int {
        return withContext(
            Dispatchers.IO,
            WriteBlocksCoroutine(this, offset, startSector, sectorCount, data, force, null)
        )
    }

    override fun getLiveState(): MutableLiveData<Any?> = liveState
}
