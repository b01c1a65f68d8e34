/*
 * Buffers writes to an AsyncFile in memory as chunks keyed by file offset. write merges new bytes
 * with overlapping and directly adjacent chunks, then calls evict, which writes chunks out once
 * the buffered total grows too large. read serves a range from one covering chunk, or writes out
 * overlapping chunks and reads from the file. cachedBytes is the sum of all chunk sizes, and no
 * method here acquires lock.
 */
package unnamed

import java.util.TreeMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

class WriteBackCache(private val file: AsyncFile) {
    /**
     * Sorted by offset, so flush and evict write in ascending file order and coalescing walks
     * neighbours in order.
     */
    private val chunks: TreeMap<Long, Chunk> = TreeMap<Long, Chunk>()
    internal val lock: Mutex = Mutex()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Set to the end of the most recent read's range; write leaves it unchanged.
     */
    internal var cursor: Long = 0L
    /** The lock under the name the guarded reads and writes use. */
    internal val mutex get() = lock
    private var cachedBytes: Int = 0

    suspend fun flush() {
        // A snapshot is needed because entries are removed inside the loop. On a short write,
        // error throws: chunks already written stay removed, while the failing chunk and later
        // ones remain cached.
        val copy: List<Chunk> = chunks.values.toList()
        for(chunk in copy) {
            val written: Int = file.pwrite(chunk.offset, chunk.data, 0, chunk.size)
            if(written != chunk.size) {
                error("fsFile.pwrite failed during flush for offset=${chunk.offset}, written=$written expected=${chunk.size}")
            }
            cachedBytes -= chunk.size
            chunks.remove(chunk.offset)
        }
    }

    suspend fun read(offset: Long, buffer: ByteArray, length: Int): Int {
        val end: Long = offset + length
        // Example: a chunk at offset 100 with size 50 covers a read at 120 of length 10 (end 130),
        // which copies from data index 20.
        val exact: Chunk? = chunks.values.firstOrNull { chunk -> chunk.offset <= offset && (chunk.offset + chunk.size) >= end }
        if(exact !== null) {
            System.arraycopy(exact.data, (offset - exact.offset).toInt(), buffer, 0, length)
            cursor = end
            return length
        }
        val overlaps: Boolean = chunks.values.filter { chunk -> chunk.overlaps(offset, end) }.isNotEmpty()
        // Overlapping chunks are written out first, so pread returns the buffered bytes rather
        // than older file content.
        if(overlaps) flushOverlapping(length, offset)
        cursor = end
        return file.pread(offset, buffer, 0, length)
    }

    suspend fun write(offset: Long, bytes: ByteArray, length: Int) {
        val end: Long = offset + length
        val overlapping: List<Chunk> = chunks.values.filter { chunk -> chunk.overlaps(offset, end) }
        // The merged chunk spans from the lowest start to the highest end of the new range and all
        // overlapping chunks.
        var newOffset: Long = offset
        for(chunk in overlapping) {
            if(chunk.offset < newOffset) newOffset = chunk.offset
        }
        var newEnd: Long = end
        for(chunk in overlapping) {
            val chunkEnd: Long = chunk.offset + chunk.size
            if(chunkEnd > newEnd) newEnd = chunkEnd
        }
        val newSize: Int = (newEnd - newOffset).toInt()
        val newData: ByteArray = ByteArray(newSize)
        for(chunk in overlapping) {
            System.arraycopy(chunk.data, 0, newData, (chunk.offset - newOffset).toInt(), chunk.size)
            cachedBytes -= chunk.size
            chunks.remove(chunk.offset)
        }
        // New bytes are copied after the old chunks, so they win where the ranges overlap.
        // Example: chunk [100,150) plus a write at 140 of length 20 gives a 60-byte chunk at 100,
        // with old data at index 0 and new data at index 40.
        System.arraycopy(bytes, 0, newData, (offset - newOffset).toInt(), length)
        chunks[newOffset] = Chunk(newSize, newOffset, newData)
        cachedBytes += newSize
        if(chunks.size >= 2) {
            // Coalesce chunks that directly follow one another.
            val keys: List<Long> = chunks.keys.toList()
            // keys is a snapshot, so keys of chunks already merged away read as null and are
            // skipped.
            var i: Int = 0
            while(i < keys.size - 1) {
                val first: Chunk? = chunks[keys[i]]
                if(first === null) {
                    i++
                    continue
                }
                var base: Chunk = first
                ++i
                var j: Int = i
                var changed: Boolean = false
                while(j < keys.size) {
                    val next: Chunk? = chunks[keys[j]]
                    if(next !== null && base.offset + base.size == next.offset) {
                        val mergedSize: Int = base.size + next.size
                        val mergedData: ByteArray = ByteArray(mergedSize)
                        System.arraycopy(base.data, 0, mergedData, 0, base.size)
                        System.arraycopy(next.data, 0, mergedData, base.size, next.size)
                        base = Chunk(mergedSize, base.offset, mergedData)
                        chunks[base.offset] = base
                        chunks.remove(next.offset)
                        // Merging moves bytes between chunks without changing the total.
                        cachedBytes = cachedBytes - mergedSize + mergedSize
                        ++j
                        changed = true
                        continue
                    }
                    break
                }
                // Skips past the keys just merged into base.
                if(changed) i = j
            }
        }
        evict()
    }

    suspend fun evict() {
        // Nothing is written while the total is below this; above it, chunks are written out until
        // the total is at most targetCacheSize.
        if(cachedBytes < 1310720) return
        val cleanupChunkSize: Int = 131072
        val targetCacheSize: Int = 327680
        // First write back the large chunks, then everything else until the target size is reached.
        while(chunks.isNotEmpty()) {
            // Phase one always writes the lowest-offset chunk larger than cleanupChunkSize, and
            // stops when no such chunk remains or the target is reached.
            val targetEntry: Map.Entry<Long, Chunk> = chunks.entries.firstOrNull { entry -> entry.value.size > cleanupChunkSize } ?: break
            val chunk: Chunk = targetEntry.value
            val written: Int = file.pwrite(chunk.offset, chunk.data, 0, chunk.size)
            if(written != chunk.size) {
                error("fsFile.pwrite failed during eviction for offset=${chunk.offset}, written=$written expected=${chunk.size}")
            }
            cachedBytes -= chunk.size
            chunks.remove(targetEntry.key)
            if(cachedBytes <= targetCacheSize) break
        }
        if(cachedBytes <= targetCacheSize) return
        val copy: List<Chunk> = chunks.values.toList()
        // Phase two writes the remaining chunks in ascending offset order and stops as soon as the
        // total reaches the target.
        for(chunk in copy) {
            val written: Int = file.pwrite(chunk.offset, chunk.data, 0, chunk.size)
            if(written != chunk.size) {
                error("fsFile.pwrite failed during final eviction for offset=${chunk.offset}, written=$written expected=${chunk.size}")
            }
            cachedBytes -= chunk.size
            chunks.remove(chunk.offset)
            if(cachedBytes <= targetCacheSize) return
        }
    }

    private suspend fun flushOverlapping(length: Int, offset: Long) {
        val end: Long = offset + length
        // filter returns a separate list, so removing entries inside the loop does not disturb the
        // iteration.
        for(chunk in chunks.values.filter { chunk -> chunk.overlaps(offset, end) }) {
            val written: Int = file.pwrite(chunk.offset, chunk.data, 0, chunk.size)
            if(written != chunk.size) {
                error("fsFile.pwrite failed during overlap flush for offset=${chunk.offset}, written=$written expected=${chunk.size}")
            }
            cachedBytes -= chunk.size
            chunks.remove(chunk.offset)
        }
    }

    suspend fun awaitFlush() {
        // Writes every cached chunk and rethrows any write error to the caller.
        flush()
    }
}
