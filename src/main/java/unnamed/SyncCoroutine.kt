package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Steps of UriRandomAccessSource: kind 0 flushes the file to storage (IO); kinds 1 (after a sync)
 * and 2 (after the size is read) mark the source available on the main thread.
 */
class SyncCoroutine(
    private val source: UriRandomAccessSource,
    private val unused: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) source.channel.flush() else source.liveState.value = true
    }
}

/**
 * Writes data[start, start + count) at the byte offset of the source, flushing it to storage when
 * force is set. Returns the count, or -1 when the source is marked unavailable or the write fails.
 */
class WriteBlocksCoroutine(
    private val source: UriRandomAccessSource,
    private val offset: Long,
    private val start: Int,
    private val count: Int,
    private val data: ByteArray,
    private val force: Boolean,
    private val unused: Any?,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int = try {
        if (source.liveState.value == false) -1 else synchronized(source.channel) {
            source.channel.seek(offset)
            source.channel.write(data, start, count)
            if (force) source.channel.flush()
            count
        }
    } catch (e: Exception) {
        -1
    }
}
