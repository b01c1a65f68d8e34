/*
 * Writes a boot sector into a region: the template header at offset 0, then the body at 84.
 */
package unnamed

object BootSectorWriter2 {
    @JvmField
    val signature: ByteArray = "NTFS    ".toByteArray(CharsetHolder.encoding)

    suspend fun writeBootSector(region: BlockRegion) {
        region.write(0L, BootSectorTemplate.header)
        region.write(84L, BootSectorTemplate.body)
    }
}
