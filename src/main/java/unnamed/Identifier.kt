package unnamed

/** A long allocation descriptor: an extent's length bytes and its address in a partition. */
class Identifier(bytes: ByteArray) {
    @JvmField val extentLength: Any = bytes.copyOfRange(0, 4)
    @JvmField val extentLocation: Any = LongAddress(bytes.copyOfRange(4, 10), 1)
}
