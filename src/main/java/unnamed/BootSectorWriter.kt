/*
 * Writes FAT boot-sector images by placing fixed byte tables at set byte offsets of a block device
 * or region. writeBootRecord lays down boot code at 0, the volume label at 71, the recovery code
 * at 82 and a signature at 1008. The FAT32, FAT16 and volume variants only choose which tables
 * feed it, and the volume variants also write extra code at 6144. The Entry methods just delegate.
 */
package unnamed

object BootSectorWriter {
    val fat32TypeBytes: ByteArray = "FAT32   ".toByteArray(CharsetHolder.defaultCharset)

    private val oemName: ByteArray = "MSWIN4.1".toByteArray(CharsetHolder.defaultCharset)

    /**
     * Each write is awaited before the next one starts, so where ranges overlap the later table is
     * written last.
     */
    suspend fun writeBootRecord(
        device: BlockDevice2,
        bootCode: ByteArray,
        recoveryCode: ByteArray,
        bootSignature: ByteArray
    ) {
        device.writeAsync(0L, bootCode)
        device.writeAsync(71L, BootLabels.volumeLabel)
        device.writeAsync(82L, recoveryCode)
        device.writeAsync(1008L, bootSignature)
    }

    suspend fun writeFat32Boot(region: BlockRegion) {
        writeBootRecord(region, ByteTables3.firstTable, ByteTables3.secondTable, ByteTables3.thirdTable)
    }

    suspend fun writeFat16Boot(region: BlockRegion) {
        writeBootRecord(region, ByteTables3.firstTable, CodeTables.tableA, CodeTables.tableB)
    }

    /**
     * Unlike writeBootRecord, this writes nothing at offset 1008.
     */
    suspend fun writeFatBoot(region: BlockRegion) {
        region.writeAsync(0L, ByteTables3.firstTable)
        region.writeAsync(71L, BootLabels.volumeLabel)
        region.writeAsync(82L, FsTypeTable.bytes)
    }

    suspend fun writeFatBootEntry(region: BlockRegion) {
        writeFatBoot(region)
    }

    suspend fun writeFat32Volume(region: BlockRegion) {
        writeBootRecord(region, ByteTables3.firstTable, BootTableSetOne.recoveryCode, BootTableSetOne.bootSignature)
        // Written only after the boot record has finished.
        region.writeAsync(6144L, BootTableSetOne.extraCode)
    }

    suspend fun writeFat32VolumeEntry(region: BlockRegion) {
        writeFat32Volume(region)
    }

    suspend fun writeFat16Volume(region: BlockRegion) {
        writeBootRecord(region, ByteTables3.firstTable, BootTableSetTwo.recoveryCode, BootTableSetTwo.bootSignature)
        region.writeAsync(6144L, BootTableSetTwo.extraCode)
    }

    suspend fun writeFat16VolumeEntry(region: BlockRegion) {
        writeFat16Volume(region)
    }
}
