package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A UDF address. Mode 0, eight bytes: an extent's length, then its sector. Mode 1, six bytes: a
 * block number in a partition, then the partition's reference number. partitionBytes are always
 * the first four bytes.
 */
class LongAddress(bytes: ByteArray, private val mode: Int) {
    @JvmField val partitionBytes: ByteArray = bytes.copyOfRange(0, 4)
    private val rest = bytes.copyOfRange(4, bytes.size)

    fun getBlockNumber(): Long = ByteBuffer.wrap(rest.copyOf(4)).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xffffffffL

    fun getPartitionRef(): Int = ByteBuffer.wrap(rest.copyOf(2)).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xffff
}
