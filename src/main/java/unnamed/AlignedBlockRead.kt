package unnamed

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Writes [length] bytes of [buffer] starting at [bufferOffset] to the device at byte [dataOffset].
 * Writes that do not start and end on block boundaries go through a block-aligned temporary
 * buffer; its first and last blocks are read from the device first unless [aligned] is set.
 * Returns [length] on success and -1 on failure.
 */
suspend fun alignedBlockRead(
  dataOffset: Long,
  length: Int,
  device: BlockDevice2,
  bufferOffset: Int,
  buffer: ByteArray,
  aligned: Boolean,
): Int {
  try {
    if (dataOffset + length.toLong() > device.getSize() || device.blockSize() <= 0 || bufferOffset < 0 || length < 0 || buffer.size < length + bufferOffset || dataOffset < 0) {
      throw IOException(
        "device size ${device.getSize()}," +
          "blockSize ${device.blockSize()}, blocks ${device.blockCount()}, offset $bufferOffset, length $length, buffer.size ${buffer.size}," +
          " dataOffset $dataOffset"
      )
    }

    val firstBlockOffset = dataOffset % device.blockSize()
    // Bytes from the end of the write to the next block boundary; the outer modulo gives 0, not a
    // whole block, when the write ends on a boundary. With block size 512, offset 1000 and length
    // 100: first 488, last 436, aligned length 1024.
    val lastBlockOffset =
      (device.blockSize() - (firstBlockOffset + length) % device.blockSize()) % device.blockSize()

    if (firstBlockOffset == 0L && lastBlockOffset == 0L) {
      if (device.writeBlocks(dataOffset / device.blockSize(), buffer, bufferOffset, length)) {
        return length
      } else {
        return -1
      }
    }

    val dataOffsetAligned = (dataOffset - firstBlockOffset) / device.blockSize()
    val lengthAligned = firstBlockOffset + length + lastBlockOffset

    val tmpBuf = ByteArray(lengthAligned.toInt())

    if (!aligned) {
      if (!device.readBlocks(dataOffsetAligned, tmpBuf, 0, device.blockSize())) {
        return -1
      }
      // A one-block span is fully covered by the first read, so the last block is read only for
      // longer spans.
      if (lengthAligned > device.blockSize()) {
        if (!device.readBlocks(
            lengthAligned / device.blockSize() + dataOffsetAligned - 1, tmpBuf,
            (lengthAligned - device.blockSize()).toInt(), device.blockSize())) {
          return -1
        }
      }
    }

    ArrayCopier.copyBytes(
      firstBlockOffset.toInt(),
      bufferOffset,
      length,
      buffer,
      tmpBuf,
    )

    if (device.writeBlocks(dataOffsetAligned, tmpBuf, 0, tmpBuf.size)) {
      return length
    } else {
      return -1
    }
  } catch (e: CancellationException) {
    throw e
  } catch (e: Exception) {
    return -1
  }
}
