/*
 * Formats 256 MiB image files through the app's formatter and checks each result with host tools.
 * sfdisk or sgdisk reads the partition table, the partition's bytes are copied into a file of
 * their own, and that file system's checker or label tool examines the copy. A temporary folder
 * rule supplies fresh files for each test. Native libraries are installed before each test, and
 * the Ntfs session is closed after it. ImageFiles.run fails the test on any nonzero exit, so a
 * checker's complaint counts as a failure.
 */
package unnamed

import com.torbera.filesystems.fs.ntfs.Ntfs
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FormatDriveTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun installNativeLibraries() {
        installAppNativeLibraries()
    }

    @After
    fun endSession() = Ntfs.close()

    /**
     * 256L shl 20 is 268435456 bytes (256 MiB), backed by a new empty temporary file on each call.
     */
    private fun drive() = ImageDevice(tmp.newFile(), 256L shl 20)

    /** The partition's bytes as a file of their own, for the file system's check. */
    private fun partition(device: ImageDevice, start: Long, sectors: Long): String {
        // start and sectors count 512-byte sectors, so a start of 2048 copies from byte offset
        // 1048576.
        val out = tmp.newFile()
        RandomAccessFile(device.file, "r").channel.use { src ->
            RandomAccessFile(out, "rw").channel.use { dst -> src.transferTo(start * 512, sectors * 512, dst) }
        }
        return out.path
    }

    /** start and size of the only partition, as sfdisk reads them. */
    private fun mbrEntry(device: ImageDevice, type: String): Pair<Long, Long> {
        // single() fails unless exactly one dump line has "start=", so the table must hold exactly
        // one partition.
        val line = ImageFiles.run("sfdisk", "-d", device.file.path).lines().single { "start=" in it }
        assertTrue(line, line.contains("type=$type") && line.contains("bootable"))
        val start = Regex("start=\\s*(\\d+)").find(line)!!.groupValues[1].toLong()
        val size = Regex("size=\\s*(\\d+)").find(line)!!.groupValues[1].toLong()
        return start to size
    }

    /** first and last sector of the only GPT entry, after sgdisk's own check of both tables. */
    private fun gptEntry(device: ImageDevice, code: String): Pair<Long, Long> {
        assertTrue(ImageFiles.run("sgdisk", "-v", device.file.path).contains("No problems found"))
        // After trimming, a row beginning with "1 " is partition number 1, so cols[0] is that
        // number and cols[1] and cols[2] are its first and last sectors.
        val row = ImageFiles.run("sgdisk", "-p", device.file.path).lines().single { it.trim().startsWith("1 ") }
        val cols = row.trim().split(Regex("\\s+"))
        assertTrue(row, row.contains(code))
        // sgdisk prints the last sector inclusively, so the size is last - first + 1; for example,
        // 2048 and 526335 give 524288 sectors.
        return cols[1].toLong() to cols[2].toLong() - cols[1].toLong() + 1
    }

    private fun format(device: BlockDevice2, scheme: PartitionStyle, type: FileSystemType, label: String) = runBlocking {
        DeviceFormatter.format(RuntimeEnvironment.getApplication(), device, scheme, type, label, true, true)
    }

    @Test
    fun formatsTheDriveWithTheChosenSchemeAndFileSystem() {
        val mbr = PartitionStyle.PARTITION_STYLE_MBR
        val gpt = PartitionStyle.PARTITION_STYLE_GPT

        // MBR + FAT32 with a label
        var device = drive()
        var result = format(device, mbr, FileSystemType.FAT32, "BACKUP")
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        var (start, size) = mbrEntry(device, "c")
        // Sector 2048 places the partition 1 MiB into the drive.
        assertEquals(2048L, start)
        val volume = partition(device, start, size)
        ImageFiles.run("fsck.vfat", "-n", volume)
        assertEquals("BACKUP", ImageFiles.run("fatlabel", volume).trim())

        // MBR + exFAT: FormatVerifyTask's formatter alone, as the FAT stand-in can't mount exFAT
        // for the check that follows it
        device = drive()
        result = runBlocking { BooleanUtils.benchmarkWrite(device, 0, "Photos", true, false, FileSystemType.EXFAT, BootImageInfo()) }
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        // start and size are the vars from the first destructuring, reused here through let
        // because a second destructuring would declare new names.
        mbrEntry(device, "7").let { start = it.first; size = it.second }
        val exfat = partition(device, start, size)
        ImageFiles.run("fsck.exfat", "-n", exfat)
        assertTrue(ImageFiles.run("dump.exfat", exfat).contains("Photos"))

        // GPT + NTFS
        device = drive()
        result = format(device, gpt, FileSystemType.NTFS, "Windows")
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        // 0700 is the type code sgdisk prints for this entry, and the test requires it.
        gptEntry(device, "0700").let { start = it.first; size = it.second }
        ImageFiles.run("ntfsfix", "-n", partition(device, start, size))

        // GPT + ext4
        device = drive()
        result = format(device, gpt, FileSystemType.EXT4, "linux")
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        gptEntry(device, "8300").let { start = it.first; size = it.second }
        ImageFiles.run("e2fsck", "-fn", partition(device, start, size))

        // A drive too small for the table and its partition
        val refused = format(ImageDevice(tmp.newFile(), 1L shl 20), mbr, FileSystemType.FAT32, "X")
        assertEquals(ResultStatus.FAILED, refused.status)
        assertEquals("partition sectors = 0", refused.message)
    }
}
