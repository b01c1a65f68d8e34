package unnamed

/** A UDF descriptor known by its tag. */
abstract class IdentifiedDescriptor(data: ByteArray) {
    @JvmField val tag = DescriptorTag(data, 0)
}
