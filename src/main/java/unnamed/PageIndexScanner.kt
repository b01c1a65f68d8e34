/*
 * Drives the tag check for every requested sector, adds each accepted sector to the reader's
 * partitionTypes and emits it downstream, so the collector sees only sectors that pass.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.flow.FlowCollector

// Reads the 16-byte tag at the start of each 2048-byte sector and emits the sector
// when the tag id is 2, the checksum matches and the stored location equals the sector.
internal suspend fun FlowCollector<Long>.pageIndexScan(pageIds: LongProgression, cache: UdfReader, source: UriRandomAccessFile, maxPage: Long) {
    val pagesId = cache
    val fileRefCC = source
    for (it in pageIds) {
        // Ids outside 0..maxPage are skipped without a seek.
        if (it < 0L || it > maxPage) continue
        fileRefCC.seek(2048L * it)
        val tmp = ByteArray(16)
        val startOffset = fileRefCC.getFilePointer()
        // Skips the sector if fewer than 16 bytes remain past the seek position, so a short file
        // yields no partial tag.
        if (startOffset < 0 || startOffset + 16 > fileRefCC.length()) continue
        val readCount = fileRefCC.read(tmp, 0, 16)
        // A short read skips the sector instead of checking stale bytes.
        if (readCount != 16) continue
        val tagId = tmp.copyOfRange(0, 2)
        val descVersion = tmp.copyOfRange(2, 4)
        val tagChecksum = tmp[4]
        val reserved = tmp[5]
        val tagSerialNumber = tmp.copyOfRange(6, 8)
        val descCRC = tmp.copyOfRange(8, 10)
        val descCRCLen = tmp.copyOfRange(10, 12)
        val tagLocation = tmp.copyOfRange(12, 16)

        // Pads the two id bytes to four with zeros and reads them little-endian, so bytes 02 00
        // give 2.
        val tagIdUnsigned = ByteBuffer.wrap(tagId.copyOf(4).apply { this[1] = tagId[1]; this[0] = tagId[0] }).order(ByteOrder.LITTLE_ENDIAN).int
        // Sums every tag byte except the checksum at offset 4; a negative signed sum keeps the
        // same low byte, e.g. -3 % 256 = -3, which becomes 0xFD, just as an unsigned 253 would.
        val sum = ((tagId[0] + tagId[1] + descVersion[0] + descVersion[1] + reserved + tagSerialNumber[0] + tagSerialNumber[1] + descCRC[0] + descCRC[1] + descCRCLen[0] + descCRCLen[1] +
                tagLocation[0] + tagLocation[1] + tagLocation[2] + tagLocation[3]) % 256).toByte()

        // This is a signed 32-bit read, so locations of 2^31 or more come out negative and never
        // match a valid id.
        val locationAbsSector = ByteBuffer.wrap(tagLocation).order(ByteOrder.LITTLE_ENDIAN).int.toLong()

        if (tagIdUnsigned != 2 || sum != tagChecksum || locationAbsSector != it) continue

        // The sector is recorded before it is emitted, so the collector already finds it stored.
        pagesId.partitionTypes.add(it)
        emit(it)
    }
}
