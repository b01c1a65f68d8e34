package unnamed

object FatBootWriter {

    /**
     * Padded with spaces to eight bytes.
     */
    val FAT16_TYPE = "FAT16   ".toByteArray(CharsetHolder.charset)
    private val OEM_NAME = "MSWIN4.1".toByteArray(CharsetHolder.charset)

    suspend fun writeBootSector(device: BlockDevice2, bootSector: ByteArray, fatType: ByteArray) {
        // Written first so the label at byte 43 and the type at byte 54 overwrite those parts of
        // the image.
        device.writeAsync(0, bootSector)
        device.writeAsync(43, FatConstants.volumeLabel)
        device.writeAsync(54, fatType)
    }

    suspend fun writeDefaultBootSector(device: BlockRegion) {
        writeBootSector(device, ByteTables2.primaryTable, ByteTables2.secondaryTable)
    }

}
