package unnamed

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Reads the first sector of an archive's only entry: when it is a boot sector (kind 10 of
 * BackgroundTask), the entry is a complete disk image and hasPatch is set.
 */
class EntryReader(private val handle: ArchiveHandle, private val state: BootImageInfo) {
    suspend fun run() {
        val entry = handle.entries().single()
        val sector = ByteArrayOutputStream()
        try {
            handle.archive?.simpleInterface?.getArchiveItem(entry.index)?.extractSlow { data ->
                sector.write(data, 0, minOf(data.size, 512 - sector.size()))
                // Stop as soon as the first sector is in
                if (sector.size() >= 512) 0 else data.size
            }
        } catch (e: Exception) {
            // a short extraction ends the read; the sector read so far is checked
        }
        state.hasPatch = coroutineScope { BackgroundTask(ByteBuffer.wrap(sector.toByteArray()), null, 10).invoke(this) } as Boolean
    }
}
