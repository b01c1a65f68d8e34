package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Finds a Mac disk image: an Apple partition map (the driver descriptor "ER" in sector 0 and a
 * map entry "PM" in sector 1), or a GPT whose partitions include HFS+ or APFS ones. Such an
 * image is marked hasSdk, and is written as it is.
 */
class PartitionScanner(private val input: UriRandomAccessFile, private val state: BootImageInfo) {
    private val appleTypes = listOf("48465300-0000-11aa-aa11-00306543ecac", "7c3457ef-0000-11aa-aa11-00306543ecac")

    suspend fun run() {
        val head = ByteArray(1024)
        if (input.readAt(0L, head, head.size) < head.size) return
        if (String(head, 0, 2, Charsets.US_ASCII) == "ER" && String(head, 512, 2, Charsets.US_ASCII) == "PM") {
            state.hasSdk = true
            return
        }
        if (String(head, 512, 8, Charsets.US_ASCII) != "EFI PART") return
        val header = ByteBuffer.wrap(head, 512, 512).order(ByteOrder.LITTLE_ENDIAN)
        val entriesLba = header.getLong(512 + 72)
        val count = minOf(header.getInt(512 + 80), 128)
        val size = header.getInt(512 + 84)
        if (size < 16 || size > 4096) return
        val table = ByteArray(count * size)
        if (input.readAt(entriesLba * 512L, table, table.size) < table.size) return
        for (i in 0 until count) {
            val type = AppContext.uuidFromBytes(table.copyOfRange(i * size, i * size + 16)).toString()
            if (type in appleTypes) {
                state.hasSdk = true
                return
            }
        }
    }
}
