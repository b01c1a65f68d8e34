/*
 * Reads offset bytes from a block device into buffer using whole-block reads only, and returns
 * offset on success or -1 on any failure or exception.
 */
package unnamed

import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class DeviceReadCoroutine(
    private val offset: Int,
    private val dataOffset: Long,
    private val device: BlockDevice2,
    continuation: Any?,
    private val buffer: ByteArray
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    // Reads offset bytes starting at dataOffset, going through whole blocks; returns the count read or -1.
    suspend fun invokeSuspend(): Int {
        val x: Long
        val y: Int

        try {
            // A read past the device size, a non-positive block size or a too-small buffer throws
            // here, and the catch below turns that into -1.
            if (dataOffset + offset > device.size || device.blockSize() <= 0 || (offset < 0) ||
                (buffer.size < offset) || (dataOffset < 0)
            ) {
                throw IOException(
                    "device size " + device.size + ",blockSize " + device.blockSize()
                            + ", blocks " + device.blockCount()
                            + ", offset " + 0
                            + ", length " + offset
                            + ", buffer.size " + buffer.size
                            + ", dataOffset " + dataOffset
                )
            }

            val q = dataOffset % device.blockSize()
            // q is the lead-in into the first block and n is the padding to the end of the last
            // block. With block size 512, dataOffset 1000 and offset 100, q is 488 and n is 436.
            // That gives 1024 bytes read from block 1, and the range from 488 to 588 is copied
            // out.
            val n = (device.blockSize() - (offset + q) % device.blockSize()) % device.blockSize()
            if (q == 0L.toLong() && n == 0L.toLong()) {
                return if (!device.readBlocks(dataOffset / device
                        .blockSize(), buffer, 0, offset)) -1 else offset
            } else {
                x = (dataOffset - q) / device.blockSize()
                val l: Long = offset + q + n
                val sectors = ByteArray(l.toInt())
                val success = device.readBlocks(x, sectors, 0, l.toInt())
                ByteArrays.copyRange(0, q.toInt(), (l - n).toInt(), sectors, buffer)
                y = if (!success) -1 else offset
            }
        } catch (e: Exception) {
            return -1
        }
        return y
    }
}
