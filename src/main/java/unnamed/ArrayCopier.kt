package unnamed

/** Array helpers under the name the code calls them by; they hand on to the standard library. */
object ArrayCopier {
    @JvmStatic fun copyOfRange(bytes: ByteArray, from: Int, to: Int): ByteArray = bytes.copyOfRange(from, to)
    /** source[startIndex, endIndex) into destination at destinationOffset. */
    @JvmStatic fun copy(destinationOffset: Int, startIndex: Int, endIndex: Int, source: ByteArray, destination: ByteArray): ByteArray =
        source.copyInto(destination, destinationOffset, startIndex, endIndex)
    @JvmStatic fun copyRange(bytes: ByteArray, from: Int, to: Int): ByteArray = bytes.copyOfRange(from, to)
    @JvmStatic fun copyRange(destinationOffset: Int, startIndex: Int, endIndex: Int, source: ByteArray, destination: ByteArray) =
        copy(destinationOffset, startIndex, endIndex, source, destination)
    @JvmStatic fun copyInto(destinationOffset: Int, startIndex: Int, endIndex: Int, source: ByteArray, destination: ByteArray) =
        copy(destinationOffset, startIndex, endIndex, source, destination)
    /** count bytes of source from startIndex into destination at destinationOffset. */
    @JvmStatic fun copyBytes(destinationOffset: Int, startIndex: Int, count: Int, source: ByteArray, destination: ByteArray) =
        copy(destinationOffset, startIndex, startIndex + count, source, destination)

    @JvmStatic
    fun firstOrNull(array: Array<*>): Any? = array.firstOrNull()
}

typealias ByteArrays = ArrayCopier
