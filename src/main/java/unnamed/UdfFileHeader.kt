package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Mode 0: a (extended) file entry. detail is its ICB tag, sizeBytes its information length,
 * infoLength the length field of its first allocation descriptor and ReadSecondaryCount() where
 * that descriptor's data lies in the partition. Mode 1: a logical volume integrity descriptor,
 * whose detail is the next integrity extent.
 */
class UdfFileHeader(data: ByteArray, mode: Int) : BinaryRecord(data) {
    @JvmField val detail: Any
    @JvmField val sizeBytes: ByteArray
    @JvmField val infoLength: Any
    private val position: Long

    init {
        if (mode == 1) {
            detail = LongAddress(data.copyOfRange(32, 40), 0)
            sizeBytes = ByteArray(8)
            infoLength = ByteArray(4)
            position = 0
        } else {
            val extended = tag.tagId == 266
            val icb = IcbTag(data, 16)
            detail = icb
            sizeBytes = data.copyOfRange(56, 64)
            val eaLength = ByteBuffer.wrap(data, if (extended) 208 else 168, 4).order(ByteOrder.LITTLE_ENDIAN).int
            val ad = (if (extended) 216 else 176) + eaLength
            val descriptor = data.copyOfRange(ad, minOf(data.size, ad + 8)).copyOf(8)
            infoLength = descriptor.copyOfRange(0, 4)
            position = ByteBuffer.wrap(descriptor, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xffffffffL
        }
    }

    fun ReadSecondaryCount(): Long = position
}
