package unnamed

/** A partition descriptor: where the partition starts (bytes 188..191) and its length (192..195), in sectors. */
class PartitionDescriptor(data: ByteArray) : BinaryRecord(data) {
    @JvmField val locationBytes: ByteArray = data.copyOfRange(188, 192)
    @JvmField val lengthBytes: ByteArray = data.copyOfRange(192, 196)
}
