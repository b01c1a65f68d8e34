package unnamed

/** A volume descriptor kept only for its tag. */
class GenericDescriptor(data: ByteArray) : BinaryRecord(data)
