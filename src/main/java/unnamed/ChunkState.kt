package unnamed

/** A Long shared between a task and its callbacks: a byte count, a size or an offset. */
class ChunkState(@JvmField var value: Long) {
    var size: Long
        get() = value
        set(v) { value = v }
    var written: Long
        get() = value
        set(v) { value = v }
    var bytesDone: Long
        get() = value
        set(v) { value = v }
    var nextOffset: Long
        get() = value
        set(v) { value = v }
}
