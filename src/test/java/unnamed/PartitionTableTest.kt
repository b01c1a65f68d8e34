/*
 * Writes an MBR and a GPT to a 64 MiB image file with the app's table writers, then has sfdisk and
 * sgdisk read them back. Each table has one partition starting at sector 2048. The MBR test also
 * compares the image's first bytes with the syslinux MBR boot code. The GPT test parses the table
 * again with AndroidGpt02 and compares the disk GUID and the last LBA.
 */
package unnamed

import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PartitionTableTest {
    @get:Rule val tmp = TemporaryFolder()

    /** A 64 MiB image file opened as the app opens one. */
    private fun imageDevice(): Pair<File, FileBlockDevice> = tmp.newFile().let { it to openImage(it, 64L shl 20) }

    @Test
    fun mbrEntryAndBootCodeAreWrittenAsSfdiskReadsThem() = runBlocking {
        val (image, device) = imageDevice()
        // 64 MiB in 512-byte sectors is 131072 blocks, so the partition gets 129024 sectors and
        // ends at the last sector.
        val sectors = device.blockCount() - 2048
        // 0x80 marks the entry as active, which sfdisk prints as "bootable". The CHS values come
        // from the first and last sector.
        val entry = DiskPartitionSpec(0x80.toByte(), SectorUtils.toChs(2048), DiskLabelType.FAT32,
            SectorUtils.toChs(2048 + sectors - 1), 2048, sectors)
        entry.validate()
        CodecHolder(listOf(entry), 1).write(device, PartitionStyle.PARTITION_STYLE_MBR, null)
        val dump = ImageFiles.run("sfdisk", "-d", image.path)
        assertTrue(dump, dump.contains("label: dos"))
        assertTrue(dump, Regex("start=\\s*2048, size=\\s*$sectors, type=c, bootable").containsMatchIn(dump))
        val bootCode = File("/usr/lib/syslinux/mbr/mbr.bin").readBytes()
        assertArrayEquals(bootCode, image.readBytes().copyOf(bootCode.size))
    }

    @Test
    fun gptWithBothHeadersAndEntryArraysPassesSgdiskAndReadsBack() = runBlocking {
        val (image, device) = imageDevice()
        val entry = GptEntry(GptPartitionType.MICROSOFT_BASIC_DATA_PARTITION, UUID.randomUUID(), 2048,
            device.blockCount() - 2048, 0L, "Windows")
        val table = GptTable(listOf(entry))
        table.write(device)
        // sgdisk -v checks the whole GPT structure and reports "No problems found" only if it
        // finds nothing wrong.
        val verify = ImageFiles.run("sgdisk", "-v", image.path)
        assertTrue(verify, verify.contains("No problems found"))
        val dump = ImageFiles.run("sfdisk", "-d", image.path)
        assertTrue(dump, dump.contains("label: gpt") && dump.contains("uuid=${entry.uuid.toString().uppercase()}"))
        assertTrue(dump, dump.contains("type=EBD0A0A2-B9E5-4433-87C0-68B6B72699C7") && dump.contains("name=\"Windows\""))
        // Parsing with the app's own reader shows that what was written can be read back, not only
        // by the outside tools.
        val read = AndroidGpt02().parse(device)!!
        assertEquals(table.diskGuid, read.diskGuid)
        assertEquals(entry.lastLba, read.partitions.single().lastLba)
    }
}
