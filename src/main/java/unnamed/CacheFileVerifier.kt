package unnamed

import kotlinx.coroutines.CoroutineScope

/** What holds a file's bytes in a cache and reads them by offset (CountdownCoroutine.prefetch). */
interface CacheFileHolderTarget {
    suspend fun read(offset: Long, buffer: ByteArray, length: Int): Int
}

/** Reads length bytes from offset through the target, which keeps them; true when all were read. */
class CacheFileVerifier(
    private val target: CacheFileHolderTarget,
    private val offset: Int,
    private val length: Int
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        target.read(offset.toLong(), ByteArray(length), length) == length
}
