/*
 * Serializes the used GPT partition entries into a 16384-byte little-endian buffer and writes it
 * to the block device at the given block. It returns the buffer's CRC32, or null when the write
 * would fall outside the device.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32

suspend fun partitionTableChecksum(blockIndex: Long, blockDevice: BlockDevice2, partitionTable: GptTable): Int? {
    // 16384 bytes fit 128 entries of 128 bytes each (16+16+8+8+8+72). Slots left unwritten stay
    // zero.
    val byteArray = ByteArray(16384)
    ByteBuffer.wrap(byteArray).let {
        it.order(ByteOrder.LITTLE_ENDIAN)
        partitionTable.entries.forEach { gptEntry ->
            if (gptEntry.type.uuid != null && gptEntry.type != GptPartitionType.UNUSED_ENTRY) {
                it.put(AppContext.uuidToBytes(gptEntry.type.uuid!!))
                it.put(AppContext.uuidToBytes(gptEntry.uuid))
                it.putLong(gptEntry.firstLba)
                it.putLong(gptEntry.lastLba)
                it.putLong(gptEntry.attributes)
                // The name is cut to 36 characters, then zero-padded to 72 bytes. For example, an
                // 8-byte encoding gets 64 zero bytes after it.
                gptEntry.name.take(36).toByteArray(CharsetHolder.secondary).apply {
                    it.put(this)
                    if (size < 72) {
                        it.put(ByteArray(72 - size))
                    }
                }
            }
        }
    }
    // For example, block 2 with 512-byte blocks gives offset 1024, so the device must hold at
    // least 17408 bytes.
    val offset = blockIndex * blockDevice.blockSize()
    if (offset + byteArray.size > blockDevice.size) {
        Logger.error("offset + byteArray.size > blockDevice.size")
        return null
    }
    if (offset < 0) {
        Logger.error("offset < 0")
        return null
    }
    blockDevice.write(offset, byteArray)
    // CRC32 gives an unsigned 32-bit value in a Long. toInt keeps the low 32 bits, so values above
    // Int.MAX_VALUE come out negative.
    return CRC32().run {
        update(byteArray)
        value.toInt()
    }
}
