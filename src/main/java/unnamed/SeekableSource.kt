package unnamed

/** A positioned view of an opened image file that the archive streams read through. */
class SeekableSource(@JvmField val source: UriRandomAccessFile, mode: Int) {
    @JvmField val stream: UriRandomAccessFile = source

    fun seek(position: Long) = source.seek(position)
}
