/*
 * Sends a byte chunk to a reader when kind is 0 and to a writer for any other kind, running the
 * work as async in the cache's scope and awaiting its result.
 */
package unnamed

import kotlinx.coroutines.async

class ChunkDispatchJob(
    private val controller: ChunkSession,
    private val data: ByteArray,
    private val position: Int,
    private val kind: Int
) {
    suspend operator fun invoke(): Any? {
        val cache = controller.cache
        return when (kind) {
            0 -> { cache.scope.async { ChunkReader(position, cache, data)() }.await() }
            else -> { cache.scope.async { ChunkWriter(position, cache, data)() }.await() }
        }
    }
}
