/*
 * Writes a protective MBR and both GPT copies to the device, then parses the disk back and
 * compares it with the expected table. Each pass first derives the layout from the sector size and
 * count. It then writes the primary entries and header, followed by the backup entries and header.
 * After that it checks the parsed table's partition count, disk GUID and each partition's fields.
 * Any exception restarts the whole sequence until the fifth attempt, which rethrows.
 */
package unnamed

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun gptWriteCoroutine(
    device: BlockDevice2,
    diskWriter: BootImageInfo?,
    expectedTable: GptTable
) {
    // The counter is raised before each try, so there are at most five passes, and each one starts
    // again from the MBR write.
    var attempt = 0
    val maxRetries = 5

    while (true) {
        attempt++

        try {
            // パーティションエントリ領域 (16384 バイト) が占めるセクタ数
            val partEntryBlockCount = (device.sectorSize() + 16383) / device.sectorSize()
            val lastLba = device.sectorCount() - 1L
            // Backup entries sit just before the backup header on the last LBA. For example, with
            // 512-byte sectors and 1000 sectors, the block count is 32, lastLba is 999 and this is
            // 967.
            val backupEntriesLba = lastLba - partEntryBlockCount
            // LBA 0 holds the MBR, LBA 1 the header and LBA 2 onward the entries. In the example,
            // firstUsableLba is 34 and lastUsableLba is 966.
            val firstUsableLba = partEntryBlockCount + 2L
            val lastUsableLba = backupEntriesLba - 1L

            // 保護 MBR を書き込む
            MbrPartitionTable(
                arrayListOf(DiskPartitionSpec(
                    bootId = 0x00.toByte(),
                    startChs = Chs(0, 0, 2),
                    systemId = DiskLabelType.EFI_GPT,
                    endChs = Chs(1023, 255, 63),
                    startLba = 1L,
                    sectorCount = 0xFFFFFFFFL
                )),
                1
            ).write(device, PartitionStyle.PARTITION_STYLE_GPT, diskWriter)

            // プライマリ側: エントリ (LBA 2) → ヘッダー (LBA 1)
            val primaryEntriesCrc = withContext(Dispatchers.IO) {
                // The returned CRC is passed into the header written next, so the entries must be
                // written before their header.
                WriteVerFromRange(2L, device, expectedTable).call()
            }
            withContext(Dispatchers.IO) {
                // The primary header at LBA 1 names lastLba as its alternate and LBA 2 as its
                // entry start.
                GptVerifyWriter(
                    1L,
                    device,
                    lastLba,
                    firstUsableLba,
                    lastUsableLba,
                    expectedTable,
                    2L,
                    primaryEntriesCrc
                ).call()
            }

            // バックアップ側: エントリ → ヘッダー (最終 LBA)
            val backupEntriesCrc = withContext(Dispatchers.IO) {
                WriteVerFromRange(backupEntriesLba, device, expectedTable).call()
            }
            // The two entry copies must produce equal CRCs; a mismatch counts as a failed attempt
            // and triggers a retry.
            if (backupEntriesCrc != primaryEntriesCrc) throw IllegalStateException("GPT entries was unexpectedly edited")
            withContext(Dispatchers.IO) {
                // The backup header mirrors the primary, naming LBA 1 as its alternate and
                // backupEntriesLba as its entries.
                GptVerifyWriter(
                    lastLba,
                    device,
                    1L,
                    firstUsableLba,
                    lastUsableLba,
                    expectedTable,
                    backupEntriesLba,
                    backupEntriesCrc
                ).call()
            }

            // 最終確認
            val verifiedTable = withContext(Dispatchers.IO) {
                AndroidGpt02().parse(device)
            }
            
            if (verifiedTable == null) {
                throw IOException("GPT was not written correctly")
            }
            
            // パーティション数が一致するか確認
            if (verifiedTable.partitions.size != expectedTable.partitions.size) {
                throw IOException("GPT was not written correctly")
            }

            // ディスク GUID の一致確認
            if (verifiedTable.diskGuid != expectedTable.diskGuid) {
                throw IOException("GPT was not written correctly: disk GUID mismatch")
            }

            // パーティションごとの整合性チェック
            for (i in verifiedTable.partitions.indices) {
                val actual = verifiedTable.partitions[i]
                val expected = expectedTable.partitions[i]
                if (actual.id != expected.id) {
                    throw IOException("GPT was not written correctly: partition ID mismatch at index $i")
                }
                if (actual.type.guid != expected.type.guid) {
                    throw IOException("GPT was not written correctly: partition type GUID mismatch at index $i")
                }
                if (actual.firstLba != expected.firstLba || actual.lastLba != expected.lastLba) {
                    throw IOException("GPT was not written correctly: partition boundaries mismatch at index $i")
                }
                if (actual.attributes != expected.attributes) {
                    throw IOException("GPT was not written correctly: attributes mismatch at index $i")
                }
                if (actual.name != expected.name) {
                    throw IOException("GPT was not written correctly: partition name mismatch at index $i")
                }
            }

            break // Write and verify successful
        } catch (e: Exception) {
            // Every failure is printed, including the last one before it is rethrown.
            e.printStackTrace()
            if (attempt >= maxRetries) {
                throw e
            }
        }
    }
}
