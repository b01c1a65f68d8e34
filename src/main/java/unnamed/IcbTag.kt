package unnamed

/** The ICB tag of a file entry: the file's type (4 directory, 5 file) and how its data is described. */
class IcbTag(data: ByteArray, offset: Int) {
    @JvmField val fileType: Byte = data[offset + 11]
    @JvmField val allocationType: Int = data[offset + 18].toInt() and 7
}
