/*
 * Writes the whole data array into file at target's offset and returns the pwrite result
 * unchanged.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class PositionalWriter(
    private val file: FileHandle,
    private val target: ChunkState,
    private val data: ByteArray,
    private val variant: Int,
) {
    public suspend operator fun invoke(scope: CoroutineScope): Any? {
        return file.pwrite(target.offset, data, 0, data.size)
    }
}
