package unnamed

/** The 16-byte tag that opens every UDF descriptor; its first two bytes are the descriptor's kind. */
class DescriptorTag(data: ByteArray, offset: Int) {
    val tagId = (data[offset].toInt() and 0xff) or (data[offset + 1].toInt() and 0xff shl 8)
}
