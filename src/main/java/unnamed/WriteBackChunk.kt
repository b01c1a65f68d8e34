package unnamed

/** The file a write-back cache holds writes for. */
typealias AsyncFile = FileHandle

/** A run of size bytes that the write-back cache holds for the file at offset. */
class Chunk(val size: Int, val offset: Long, val data: ByteArray) {
    /** Whether the chunk shares a byte with [start, end). */
    fun overlaps(start: Long, end: Long) = offset < end && start < offset + size
}
