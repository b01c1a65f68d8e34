package unnamed

/** Array helpers under the name the code calls them by; they hand on to the standard library. */
object ArrayCopier {
    @JvmStatic fun copyOfRange(bytes: ByteArray, from: Int, to: Int): ByteArray = bytes.copyOfRange(from, to)
    /** source[startIndex, endIndex) into destination at destinationOffset. */
    @JvmStatic fun copy(destinationOffset: Int, startIndex: Int, endIndex: Int, source: ByteArray, destination: ByteArray): ByteArray =
        source.copyInto(destination, destinationOffset, startIndex, endIndex)
    @JvmStatic fun copyRange(bytes: ByteArray, from: Int, to: Int): ByteArray = bytes.copyOfRange(from, to)

    @JvmStatic
    fun firstOrNull(array: Array<*>): Any? = array.firstOrNull()
}
