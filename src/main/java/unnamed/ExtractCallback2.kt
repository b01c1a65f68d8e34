package unnamed

import net.sf.sevenzipjbinding.ISequentialOutStream

/** Receives an item's extracted bytes and only counts them into the state. */
class ExtractCallback2(private val state: ChunkState, mode: Int) : ISequentialOutStream {
    override fun write(data: ByteArray): Int {
        state.written += data.size
        return data.size
    }
}
