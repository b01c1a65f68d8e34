/*
 * A block device backed by a file opened through a content Uri. Synchronous byte-offset reads and
 * writes lock on the channel, and suspend variants move to the IO dispatcher through task objects.
 * Size is held as length, cachedSize and a count of 512-byte blocks. recalculateSize refreshes
 * these from the file, and open runs it before handing the device on and switching the main
 * activity's drive panel.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.torbera.commons.MyMainActivity
import com.torbera.rufus.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UriRandomAccessSource : BlockDevice {

    constructor(context: Context, deviceUri: Uri) {
        uri = deviceUri
        channel = UriRandomAccessFile(context, deviceUri, "rw")
        // Only length is read here. blockCount stays 0 until recalculateSize runs, so getSize
        // reports 0 before then.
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
    @JvmField
    var channel: UriRandomAccessFile

    @Volatile
    @JvmField
    var length: Long = -1

    /**
     * Zero means not yet computed. getSize fills it on demand from blockCount times blockSize.
     */
    @Volatile
    private var cachedSize: Long = 0

    @Volatile
    private var blockCount: Long = 0

    @Volatile
    @JvmField
    var blockSize: Int = 512

    @JvmField
    val liveState = MutableLiveData<Any?>()

    override fun getBlockSize(): Int = blockSize

    override fun getBlockCount(): Long = blockCount

    override fun getSize(): Long {
        // With 3 blocks of 512, the first call stores 1536. A positive value already set, for
        // example by recalculateSize, is kept.
        if (cachedSize <= 0) cachedSize = blockCount * blockSize.toLong()
        return cachedSize
    }

    override fun isClosed(): Boolean {
        val inCh = channel.inputChannel
        // The device counts as closed only when neither channel exists and is open. A missing
        // channel counts as closed.
        if (inCh != null && inCh.isOpen) return false
        val outCh = channel.outputChannel
        if (outCh != null && outCh.isOpen) return false
        return true
    }

    /** The engines' synchronous read at a byte offset, straight on the channel. */
    override fun read(length: Int, offset: Long, buffer: ByteArray): Int = synchronized(channel) {
        channel.seek(offset)
        var done = 0
        // Loops because one read may return fewer bytes than asked. It stops at the first read
        // returning 0 or less, so the result can fall short of length.
        while (done < length) {
            val n = channel.read(buffer, done, length - done)
            if (n <= 0) break
            done += n
        }
        done
    }

    override fun write(length: Int, offset: Long, buffer: ByteArray): Int = synchronized(channel) {
        channel.writeAt(length, offset, buffer)
        // The return value is length itself, not a count reported by writeAt.
        length
    }

    suspend fun sync() {
        // The IO step finishes before the main-thread step starts, because each withContext
        // suspends until its block returns.
        withContext(
            Dispatchers.IO,
            SyncCoroutine(this, null, 0)
        )
        withContext(
            Dispatchers.Main,
            SyncCoroutine(this, null, 1)
        )
    }

    /** Grows (or cuts) the file to size bytes; returns the length it has afterwards. */
    fun allocate(size: Long): Long {
        channel.setLength(size)
        // cachedSize and blockCount are left unchanged, so getSize follows the new length only
        // after recalculateSize runs.
        length = channel.length()
        return length
    }

    suspend fun recalculateSize(): Unit {
        length = channel.length()
        // A zero or negative length gives a size of 0.
        cachedSize = if (length < 0 || length <= 0) 0 else length
        // The block size is reset to 512 on every recalculation.
        blockSize = 512
        // The count rounds up: 1000 bytes is one full block plus a partial one, so 2 blocks.
        blockCount = if (cachedSize % blockSize == 0L) cachedSize / blockSize else cachedSize / blockSize + 1
        withContext(
            Dispatchers.Main,
            SyncCoroutine(this, null, 2)
        )
    }

    /** Moves one block: offset is the block's index. False when nothing was moved. */
    suspend fun read(offset: Long, buf: ByteArray, idx: Int, len: Int): Boolean {
        // ChunkTransferJob is shared with write. Only the last argument differs: 0 here and 1
        // there.
        return withContext(
            Dispatchers.IO,
            ChunkTransferJob(this, idx, len, offset, buf, null, 0) as suspend CoroutineScope.() -> Boolean
        )
    }

    suspend fun readAt(offset: Long, dest: ByteArray, startPos: Int): Int {
        return withContext(
            Dispatchers.IO,
            UsbDeviceTask(this, offset, startPos, dest, null) as suspend CoroutineScope.() -> Int
        )
    }

    suspend fun write(offset: Long, buf: ByteArray, idx: Int, len: Int): Boolean {
        return withContext(
            Dispatchers.IO,
            ChunkTransferJob(this, idx, len, offset, buf, null, 1) as suspend CoroutineScope.() -> Boolean
        )
    }

    suspend fun writeBlocks(offset: Long, data: ByteArray, startSector: Int, sectorCount: Int, force: Boolean): Int {
        return withContext(
            Dispatchers.IO,
            WriteBlocksCoroutine(this, offset, startSector, sectorCount, data, force, null)
        )
    }

    fun getLiveState(): MutableLiveData<Any?> = liveState

    /** A picked image file becomes the app's drive: sized, held as the session, shown in the drive panel. */
    suspend fun open() {
        // Sizes are recalculated first, so the block count is set before the device is passed to
        // the reader.
        recalculateSize()
        BlockDeviceReader(null, this)
        UsbPermissionHelper.syncConnectedState()
        // Without a current MainActivity, only the panel switch is skipped; the steps above have
        // already run.
        val activity = MyMainActivity.current as? MainActivity ?: return
        withContext(Dispatchers.Main) { SwitchInvoker(8, StorageType.FILE, activity)() }
    }
}
