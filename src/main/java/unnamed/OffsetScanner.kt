package unnamed

class OffsetScanner(
    private val source: OffsetSource
) {
    // walks every chunk in steps of six and yields each running index the source resolves
    fun collect(): Sequence<Int> = sequence {
        // index keeps counting across chunks; a chunk of 8 still takes two steps, moving index on
        // by 12.
        var index = 0
        for (array in source.chunks) {
            var count = 0
            while (count < array.size) {
                if (source.find(index) != -1) {
                    yield(index)
                }
                index += 6
                count += 6
            }
        }
    }
}
