/*
 * Presents the image file to 7-Zip as a seekable input stream. It keeps its own position and
 * clamps reads to the file length taken when the stream is made. Seeking only moves that position;
 * nothing is checked until the next read.
 */
package unnamed

import com.torbera.sevenzipjbinding.IInStream
import com.torbera.sevenzipjbinding.SevenZipException
import net.sf.sevenzipjbinding.ISeekableStream.SEEK_CUR
import net.sf.sevenzipjbinding.ISeekableStream.SEEK_END
import net.sf.sevenzipjbinding.ISeekableStream.SEEK_SET

/** The whole image file as the stream 7-Zip opens. */
class ArchiveStream(file: UriRandomAccessFile) : IInStream {
    @JvmField val source = SeekableSource(file, 1)
    @JvmField var position = 0L
    @JvmField val end = file.length()

    /** Reads at most data.size bytes at position, never past end; 0 at or past end. */
    override fun read(data: ByteArray): Int {
        if (position >= end) return 0
        // Seeking the source again before each read is needed because seek() moves only position,
        // not the source.
        source.seek(position)
        // If end is 1000 and position is 900, a 4096-byte buffer gets at most 100 bytes.
        val count = source.stream.read(data, 0, minOf(data.size.toLong(), end - position).toInt())
        if (count <= 0) return 0
        position += count
        return count
    }

    override fun seek(offset: Long, seekOrigin: Int): Long {
        position = when (seekOrigin) {
            SEEK_SET -> offset
            SEEK_CUR -> position + offset
            SEEK_END -> end + offset
            else -> throw SevenZipException("Seek: unknown origin: $seekOrigin", null)
        }
        return position
    }

    override fun close() {}
}
