package unnamed

import java.io.IOException
import java.io.OutputStream

/** The partition between firstLba and its sector count, as the block regions give it. */
typealias PartitionDevice = BlockRegion

/** Writes a stream to a device from its first byte on, in order. */
class PartitionOutputStream(private val device: BlockDevice2) : OutputStream() {
    private var position = 0L

    override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

    override fun write(b: ByteArray, off: Int, len: Int) {
        val data = if (off == 0 && len == b.size) b else b.copyOfRange(off, off + len)
        if (device.write(len, position, data) != len) throw IOException("Write failed at $position")
        position += len
    }
}

/** The drive's write of buffer[off, off + len) at the byte offset; sync is the device's own affair. */
fun BlockDevice2.write(offset: Long, buffer: ByteArray, off: Int, len: Int, sync: Boolean = false): Int =
    write(len, offset, if (off == 0 && len == buffer.size) buffer else buffer.copyOfRange(off, off + len))

/** Whether the device holds data at the byte offset. */
fun BlockDevice2.verify(offset: Long, data: ByteArray): Boolean {
    val read = ByteArray(data.size)
    return read(data.size, offset, read) == data.size && read.contentEquals(data)
}

/**
 * Marks a formatted NTFS volume as the boot volume: its boot record keeps the formatter's code
 * and gets NTFS's OEM id at byte 3.
 */
suspend fun prepareBootVolume(volume: BlockDevice2) {
    volume.write(3L, "NTFS    ".toByteArray(Charsets.US_ASCII))
}
