/*
 * Reads and validates a 92-byte GPT header at a given LBA of a block device, then loads its
 * partition entries and keeps only those lying wholly inside the device. Fields are parsed
 * little-endian in on-disk order. The header CRC is checked with its own field zeroed, and the
 * entry array is read on the IO dispatcher and checked against the header's entry-array CRC. The
 * eight bytes after the current LBA go into holder as a side effect, even when validation later
 * fails.
 */
package unnamed

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.zip.CRC32
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val GPT_HEADER_SIGNATURE = "EFI PART"

/**
 * Returns null when the header is out of range, malformed or fails its CRC, or when anything
 * other than cancellation throws.
 */
internal suspend fun readGptHeader(device: BlockDevice2, lba: Long, holder: ChunkState): GptTable? {
    return try {
        val sectorSize = device.sectorSize()
        val headerData = ByteArray(92)
        val offset = lba * sectorSize
        // Rejects offsets that are negative or run past the device end. For example, with 512-byte
        // sectors, lba 1 reads bytes 512 through 603 and needs a device size of at least 604.
        if (offset < 0 || offset + 92 > device.size) return null
        val bytesRead = device.read(offset, headerData, headerData.size)
        if (bytesRead != headerData.size) throw IOException("Can not read from device")

        val buffer = ByteBuffer.wrap(headerData).apply { order(ByteOrder.LITTLE_ENDIAN) }

        val signatureBytes = ByteArray(8)
        buffer.get(signatureBytes)
        val signature = String(signatureBytes, TextCharsets.headerCharset)

        val revision = buffer.getInt()
        val headerSize = buffer.getInt()
        val crc32Pos = buffer.position()
        val crc32 = buffer.getInt()
        // Values read without being kept only advance the buffer position to the next field that
        // is used.
        buffer.getInt()
        val currentLba = buffer.getLong()
        holder.value = buffer.getLong()
        buffer.getLong()
        buffer.getLong()
        val guidBytes = ByteArray(16)
        buffer.get(guidBytes)
        val guid = AppContext.uuidFromBytes(guidBytes)
        val startLba = buffer.getLong()
        val entryCount = buffer.getInt()
        val entrySize = buffer.getInt()
        val expectedEntryArrayCrc32 = buffer.getInt()

        // Only this exact layout is accepted: 128 entries of 128 bytes each. The header must also
        // report the same LBA it was read from.
        if (signature != GPT_HEADER_SIGNATURE || revision != 0x10000 || headerSize != 92 || currentLba != lba || entryCount != 128 || entrySize != 128) {
            return null
        }

        // The header CRC is computed with its own CRC field zeroed
        buffer.putInt(crc32Pos, 0)
        // Despite the name, this is the CRC over all 92 header bytes, compared with the header's
        // own CRC field.
        val actualEntryArrayCrc32 = CRC32().run { update(headerData); value.toInt() }
        if (actualEntryArrayCrc32 != crc32) return null

        val entries = withContext(Dispatchers.IO) { readPartitionEntries(startLba, device, expectedEntryArrayCrc32) } ?: return null
        val validEntries = ArrayList<GptEntry>()
        for (entry in entries) {
            // An entry is dropped if it starts below 0 or is empty. It is also dropped if it ends
            // past the device's sector count, if its end sector or end byte offset is non-positive
            // (which catches Long overflow), or if its end byte offset exceeds the device size.
            if (entry.firstLba < 0 || entry.sectorCount() <= 0 || entry.sectorCount() + entry.firstLba > device.sectorCount() ||
                entry.sectorCount() + entry.firstLba <= 0 || (entry.sectorCount() + entry.firstLba) * device.sectorSize() <= 0 ||
                (entry.firstLba + entry.sectorCount()) * device.sectorSize() > device.size
            ) continue
            validEntries.add(entry)
        }
        GptTable(guid, ArrayList(validEntries))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}
