/*
 * Wraps another ByteSource and moves whatever its buffer holds into a local ChunkBuffer on every
 * buffer read and awaitAvailable, so consumers always read from the local buffer. Two totals track
 * this: accumulated is what the local buffer held after the last transfer, and carry sums bytes
 * consumed from it since then.
 */
package unnamed

class CountingChannel(
    val delegate: ByteSource
) : ByteSource {

    val counter = ChunkBuffer()

    var carry: Long = 0
    var accumulated: Long = 0

    override val buffer: ChunkBuffer
        get() {
            refresh()
            return counter
        }

    override val failure: Throwable?
        get() = delegate.failure

    override val isExhausted: Boolean
        get() = counter.exhausted() && delegate.isExhausted

    override suspend fun awaitAvailable(min: Int): Boolean {
        refresh()
        if (counter.size() >= min) return true

        val ready = delegate.awaitAvailable(min)
        if (ready) {
            refresh()
            return true
        }
        return false
    }

    override fun cancel(cause: Throwable?) {
        delegate.cancel(cause)
    }

    /**
     * updateTotals must run before the transfer so that bytes consumers took out are counted
     * before new bytes arrive.
     */
    fun refresh() {
        updateTotals()
        val source = delegate.buffer
        val transferred = counter.transferFrom(source)
        accumulated += transferred.toLong()
    }

    fun updateTotals() {
        val carryOver = carry
        val previous = accumulated
        val current = counter.size()

        // Bytes consumed since the last refresh are added to carry, e.g. accumulated 10 and size
        // now 4 adds 6.
        carry = previous - current + carryOver
        accumulated = current
    }
}
