package unnamed

import com.torbera.sevenzipjbinding.ArchiveFormat
import com.torbera.sevenzipjbinding.IInArchive
import com.torbera.sevenzipjbinding.IInStream
import com.torbera.sevenzipjbinding.SevenZip
import kotlinx.coroutines.CoroutineScope

/**
 * One attempt to open the stream as an archive: kind 2 lets 7-Zip detect the format, kind 0 asks
 * for ISO and kind 1 for UDF. A failed attempt gives null, so the next one can run.
 */
class ArchiveOpenTask(
    private val stream: IInStream,
    continuation: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> IInArchive? {
    override suspend fun invoke(scope: CoroutineScope): IInArchive? = try {
        stream.seek(0L, IInStream.SEEK_SET)
        SevenZip.openInArchive(
            when (kind) {
                0 -> ArchiveFormat.ISO
                1 -> ArchiveFormat.UDF
                else -> null
            },
            stream
        )
    } catch (e: Exception) {
        null
    }
}
