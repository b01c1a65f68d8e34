/*
 * Drives one logical unit of a USB mass-storage drive with SCSI commands and offers it as a
 * BlockDevice of fixed-size blocks. initialize must run first; until then the size is zero and io
 * returns -1 for every nonempty range. Every command passes through transfer, which holds the
 * mutex across the command, data and status phases and shares one command buffer, one status
 * buffer and a rising tag. io splits byte ranges into READ(10) and WRITE(10) commands. A failed
 * command turns into a ScsiCheckException after REQUEST SENSE.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torbera.blockdevice.usb.UsbNativeCommunication
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * One LUN of a USB mass-storage drive: a SCSI disk reached over bulk-only transport (a command
 * block out, an optional data phase, a 13-byte status back).
 */
class UsbBlockDevice(val communication: UsbNativeCommunication, val lun: Byte) : BlockDevice {
    /**
     * The mutex keeps the phases of two commands from interleaving on the pipes and guards the
     * shared buffers and tag. It is not reentrant, so requestSense runs inside transfer's lock
     * rather than taking it again.
     */
    private val mutex = Mutex()
    /**
     * Holds the 31-byte command wrapper, reused for each command.
     */
    private val commandBuffer = ByteBuffer.allocateDirect(31)
    private val statusBuffer = ByteBuffer.allocateDirect(13).order(ByteOrder.LITTLE_ENDIAN)
    /**
     * The tag is raised per command, and the status must echo it back.
     */
    private var tag = 0
    private var blockSize = 512
    private var blockCount = 0L
    private var released = false
    private val connected = MutableLiveData(true)
    var vendor = ""
    var product = ""

    /** INQUIRY, then TEST UNIT READY until the medium is ready, then READ CAPACITY(10). */
    suspend fun initialize() {
        val inquiry = ByteBuffer.allocateDirect(36)
        // INQUIRY data carries the vendor in bytes 8 to 15 and the product in bytes 16 to 31, both
        // space-padded ASCII.
        transfer(Command(36, Direction.IN, lun, byteArrayOf(0x12, 0, 0, 0, 36, 0)), inquiry)
        val text = ByteArray(24).also { inquiry.get(8, it) }
        vendor = String(text, 0, 8, Charsets.US_ASCII).trim()
        product = String(text, 8, 16, Charsets.US_ASCII).trim()
        // The drive gets up to five tries 200 ms apart, so about 800 ms of waiting, before the
        // last sense error is thrown.
        var attempt = 0
        while (true) {
            try {
                transfer(Command(0, Direction.NONE, lun, ByteArray(6)), null)
                break
            } catch (e: ScsiCheckException) {
                // A drive that is still spinning up reports NOT READY or UNIT ATTENTION.
                if (++attempt >= 5) throw e
                delay(200)
            }
        }
        val capacity = ByteBuffer.allocateDirect(8).order(ByteOrder.BIG_ENDIAN)
        transfer(Command(8, Direction.IN, lun, byteArrayOf(0x25, 0, 0, 0, 0, 0, 0, 0, 0, 0)), capacity)
        // The reply holds the last block address, read as unsigned. For example, 0x00EFFFFF gives
        // 15,728,640 blocks, which at 512 bytes each is 8,053,063,680 bytes.
        blockCount = (capacity.getInt(0).toLong() and 0xFFFFFFFFL) + 1
        blockSize = capacity.getInt(4)
    }

    suspend fun release() = close()

    override fun close() {
        released = true
        connected.postValue(false)
    }

    override fun connectionLiveData(): LiveData<Boolean> = connected

    override fun isClosed(): Boolean = released || communication.isDisconnected

    override fun getSize(): Long = blockCount * blockSize

    override fun getBlockSize(): Int = blockSize

    /**
     * Both calls block the calling thread and return length, or -1 for a range outside the device.
     * Transfer failures are thrown.
     */
    override fun read(length: Int, offset: Long, buffer: ByteArray): Int = runBlocking { io(offset, buffer, length, false) }

    override fun write(length: Int, offset: Long, buffer: ByteArray): Int = runBlocking { io(offset, buffer, length, true) }

    /**
     * Moves length bytes between buffer[0..] and the byte offset, in READ(10)/WRITE(10) commands of
     * at most MAX_BLOCKS blocks; a range that does not start or end on a block boundary is read
     * first so that a write keeps the bytes around it.
     */
    suspend fun io(offset: Long, buffer: ByteArray, length: Int, write: Boolean): Int {
        if (offset < 0 || length < 0 || offset + length > getSize()) return -1
        var done = 0
        while (done < length) {
            val position = offset + done
            // For example, with 512-byte blocks, offset 1000 and length 100: first is 1, skip is
            // 488, blocks is 1099 / 512 = 2, and count is min(1024 - 488, 100) = 100. Blocks 1 and
            // 2 are read, 100 bytes at 488 are changed, and both blocks are written back.
            val first = position / blockSize
            val skip = (position % blockSize).toInt()
            // Each command is capped at 256 blocks, which is 128 KiB at 512 bytes, and the loop
            // continues with the rest.
            val blocks = minOf(((skip + length - done + blockSize - 1) / blockSize).toLong(), MAX_BLOCKS).toInt()
            val count = minOf(blocks * blockSize - skip, length - done)
            val data = ByteBuffer.allocateDirect(blocks * blockSize)
            // Only a write that covers whole blocks exactly skips the read.
            if (!write || skip != 0 || count != blocks * blockSize) {
                transfer(Command(data.capacity(), Direction.IN, lun, rw10(0x28, first, blocks)), data)
                data.position(skip)
                if (!write) data.get(buffer, done, count)
            }
            if (write) {
                data.position(skip)
                data.put(buffer, done, count)
                // Resets the position to 0 and the limit to the capacity, so every read block is
                // sent back.
                data.clear()
                val command = ScsiWrite10Command(data.capacity(), Direction.OUT, lun, 10.toByte(), true)
                command.blockAddress = first.toInt()
                command.transferBlocks = blocks.toShort()
                command.blockSize = blockSize
                command.transferBytes = data.capacity()
                transfer(command, data)
            }
            done += count
        }
        return length
    }

    /**
     * The 10-byte command block is the opcode, a flags byte, a big-endian block address, a group
     * byte, a big-endian block count and a control byte.
     */
    private fun rw10(opcode: Int, block: Long, blocks: Int) = ByteBuffer.allocate(10).order(ByteOrder.BIG_ENDIAN)
        .put(opcode.toByte()).put(0).putInt(block.toInt()).put(0).putShort(blocks.toShort()).put(0).array()

    /** One bulk-only transport exchange; returns the data bytes moved. */
    private suspend fun transfer(command: CommandBlock, data: ByteBuffer?): Int = mutex.withLock {
        if (isClosed()) throw IOException("USB device closed")
        command.tag = ++tag
        // The second clear rewinds the buffer, so the whole 31 bytes go out from the start.
        commandBuffer.clear()
        command.writeTo(commandBuffer)
        commandBuffer.clear()
        transferBulk(1, communication, commandBuffer, TIMEOUT)
        var moved = 0
        // Commands with no data length, such as TEST UNIT READY, go straight to the status.
        if (data != null && command.dataTransferLength > 0) {
            val endpoint = if (command.direction == Direction.IN) communication.inEndpoint else communication.outEndpoint
            try {
                while (data.hasRemaining()) {
                    val wanted = data.remaining()
                    val n = transferBulk(if (command.direction == Direction.IN) 0 else 1, communication, data, TIMEOUT)
                    moved += n
                    // A short packet ends the data phase.
                    if (n < wanted && command.direction == Direction.IN) break
                }
            } catch (e: UsbTransferException) {
                // The drive stalls the data pipe when it fails the command: clear it and read the status.
                if (e.error != UsbError.Pipe) throw e
                usbEndpointCoroutine(communication, endpoint, 0)
            }
        }
        // After a stall the in pipe is cleared and the status is read once more. A second failure
        // propagates.
        statusBuffer.clear()
        try {
            transferBulk(0, communication, statusBuffer, TIMEOUT)
        } catch (e: UsbTransferException) {
            if (e.error != UsbError.Pipe) throw e
            usbEndpointCoroutine(communication, communication.inEndpoint, 0)
            statusBuffer.clear()
            transferBulk(0, communication, statusBuffer, TIMEOUT)
        }
        // A status that does not match the command just sent is rejected instead of being taken
        // for its result.
        if (statusBuffer.getInt(0) != CSW_SIGNATURE || statusBuffer.getInt(4) != command.tag) {
            throw IOException("Invalid command status wrapper")
        }
        // Byte 12 is the command status, where 0 means passed and 1 means failed.
        when (statusBuffer.get(12).toInt()) {
            0 -> moved
            1 -> throw requestSense()
            else -> throw IOException("Phase error")
        }
    }

    /** After CHECK CONDITION: REQUEST SENSE, and the failure it describes. */
    private suspend fun requestSense(): ScsiCheckException {
        val sense = ByteBuffer.allocateDirect(18)
        val command = TypedHeaderPacket(18, lun)
        command.tag = ++tag
        commandBuffer.clear()
        command.writeTo(commandBuffer)
        commandBuffer.clear()
        transferBulk(1, communication, commandBuffer, TIMEOUT)
        transferBulk(0, communication, sense, TIMEOUT)
        statusBuffer.clear()
        transferBulk(0, communication, statusBuffer, TIMEOUT)
        // The sense key is the low four bits of byte 2. The additional sense code at byte 12
        // counts only if the drive returned more than 12 bytes; otherwise it is reported as 0.
        val key = sense.get(2).toInt() and 0x0F
        val asc = if (command.responseLength(sense) > 12) sense.get(12).toInt() and 0xFF else 0
        return ScsiCheckException("SCSI command failed: sense key 0x%X, ASC 0x%02X".format(key, asc), key, asc)
    }

    /**
     * The command block's bytes are appended after the wrapper header, and their count is the
     * length the header declares.
     */
    private class Command(length: Int, direction: Direction, lun: Byte, private val block: ByteArray) :
        CommandBlock(length, direction, lun, block.size.toByte(), true) {
        override fun writeTo(buffer: ByteBuffer) {
            super.writeTo(buffer)
            buffer.put(block)
        }
    }

    /**
     * initialize's retry loop catches only this type, so other IOExceptions end it at once.
     */
    class ScsiCheckException(message: String, val senseKey: Int, val asc: Int) : IOException(message)

    companion object {
        private const val TIMEOUT = 5000
        private const val MAX_BLOCKS = 256L
        private const val CSW_SIGNATURE = 0x53425355
    }
}
