package unnamed

/** A tagged descriptor read from its bytes. */
open class BinaryRecord(data: ByteArray) : IdentifiedDescriptor(data)
