/*
 * Builds ISO images from in-memory file maps and writes them to an image file connected as the
 * drive, either through IsoFileCopyTask directly or through the main screen's Start button. The
 * result is then read back with mtools, sfdisk, wiminfo and the ntfs tools. copy lists the ISO
 * with ArchiveLister, runs the task with an MBR layout inside runBlocking, and closes the handle
 * and source afterwards. volume locates the bootable FAT32 partition for mtools. Each test
 * connects a fresh drive before writing, after the setup has installed the native libraries and
 * reset DiskBootSetup.
 */
package unnamed

import android.net.Uri
import java.io.File
import java.io.RandomAccessFile
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The file-copy write of an ISO, driven from IsoFileCopyTask down and from the main screen (BurnTest goes through burn()). */
@RunWith(RobolectricTestRunner::class)
class ArchiveIsoCopyTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun installNativeLibraries() {
        // The native libraries are installed before any write. DiskBootSetup.reset then clears
        // shared state an earlier test may have left behind.
        installAppNativeLibraries()
        DiskBootSetup.reset()
    }

    /** An image file as the connected drive. */
    private fun connect(size: Long): File = tmp.newFile().also { connectImage(it, size) }

    /** Copies the ISO's files to the connected drive. */
    private fun copy(iso: File, info: BootImageInfo, split: Boolean = false): OperationResult = runBlocking {
        val source = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(iso), "r")
        val image = ArchiveLister(source).list()!!
        // invoke runs in the runBlocking scope, so the copy has finished before the image handle
        // and its source are closed in that order.
        IsoFileCopyTask(null, {}, PartitionStyle.PARTITION_STYLE_MBR, info, image, split, true, null).invoke(this)
            .also { image.close(); source.close() }
    }

    /** The drive's first partition, bootable FAT32, as an mtools image reference. */
    private fun volume(drive: File) = ImageFiles.fatVolume(drive, bootable = true)

    @Test
    fun linuxIsoIsCopiedToFat32FileForFileAndATooLargeOneIsRefused() {
        val files = mapOf(
            "isolinux/isolinux.bin" to File("/usr/lib/ISOLINUX/isolinux.bin").readBytes(),
            "isolinux/isolinux.cfg" to "default live\nlabel live\n  kernel /live/vmlinuz\n".toByteArray(),
            "boot/grub/grub.cfg" to "menuentry live { linux /live/vmlinuz }\n".toByteArray(),
            "EFI/boot/bootx64.efi" to Random(1).nextBytes(300_000),
            "live/vmlinuz" to Random(2).nextBytes(3_500_000),
            "live/filesystem.squashfs" to Random(3).nextBytes(6_000_000),
            "README.txt" to "a live system\n".toByteArray())
        // The third argument names the El Torito boot image, so the ISO boots through isolinux.
        val iso = ImageFiles.iso(tmp.newFolder(), files, "isolinux/isolinux.bin")

        // 256 MiB is far above the roughly 10 MB of files, so only the copy itself is under test
        // here.
        val drive = connect(256L shl 20)
        val result = copy(iso, BootImageInfo().apply { name = "LIVE" })
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        val part = volume(drive)
        val out = tmp.newFolder()
        ImageFiles.run("mcopy", "-s", "-n", "-i", part, "::/*", out.path)
        for ((path, data) in files) assertTrue(path, File(out, path).readBytes().contentEquals(data))
        // mdir -/ lists recursively, so the EFI loader is found inside its subfolder.
        assertTrue(ImageFiles.run("mdir", "-i", part, "-/", "::/").contains("bootx64.efi"))
        // The MBR carries the boot code that boots the active partition.
        val mbr = ByteArray(512).also { RandomAccessFile(drive, "r").use { f -> f.readFully(it) } }
        val code = File("/usr/lib/syslinux/mbr/mbr.bin").readBytes()
        // Only the first 440 bytes are compared, the MBR's code area in front of the disk
        // signature and partition table. Both sides are cut to the shorter of 440 and the code
        // file's length.
        assertTrue(mbr.copyOf(code.size.coerceAtMost(440)).contentEquals(code.copyOf(code.size.coerceAtMost(440))))
        // Byte 510 is the first half of the 0x55 0xAA signature. Masking with 0xff turns the
        // signed byte into 85 for the comparison.
        assertEquals(0x55, mbr[510].toInt() and 0xff)

        // A 8 MiB drive can't hold the 10 MB of files: refused before a byte is written.
        val small = connect(8L shl 20)
        // The check runs on a fresh BootImageInfo with no name. FAILED together with the all-zero
        // file on the next line shows the space check ran before any write.
        assertEquals(ResultStatus.FAILED, copy(iso, BootImageInfo()).status)
        assertTrue(small.readBytes().all { it == 0.toByte() })
    }

    @Test
    fun windowsIsoOnFat32GetsItsWimSplitAndTheCustomisationAnswerFile() {
        val tree = tmp.newFolder()
        // Six random files of 600,000 bytes, about 3.6 MB in all, go into the tree. With
        // --compress=none the WIM stays near that size, more than a 1 MiB split can hold in one
        // part.
        for (i in 0 until 6) File(tree, "Windows/file$i.bin").apply { parentFile.mkdirs(); writeBytes(Random(i).nextBytes(600_000)) }
        val wim = File(tmp.root, "install.wim")
        ImageFiles.run("wimcapture", tree.path, wim.path, "Windows", "--compress=none")
        val files = mapOf("sources/install.wim" to wim.readBytes(), "setup.exe" to "MZ".toByteArray(),
            "bootmgr" to Random(7).nextBytes(4096), "efi/boot/bootx64.efi" to Random(8).nextBytes(4096))
        val iso = ImageFiles.iso(tmp.newFolder(), files)
        val drive = connect(256L shl 20)
        // 1 MiB parts force the roughly 3.6 MB WIM into several .swm files.
        IsoFileCopyTask.splitSize = 1L shl 20
        // These flags ask for the answer-file customisations checked at the end. The path string
        // is expected back as the account name in the answer file.
        val info = BootImageInfo().apply { isLegacy = true; isLocked = true; isHeadless = true; path = "alice"; isEncrypted = true; hasBios = true }
        val result = copy(iso, info, split = true)
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        val part = volume(drive)
        val out = tmp.newFolder()
        ImageFiles.run("mcopy", "-s", "-n", "-i", part, "::/*", out.path)
        assertTrue(!File(out, "sources/install.wim").exists())
        // With split on, install.wim must be gone, replaced by install.swm and further parts.
        // wiminfo on install.swm must report its part number out of a total equal to the count of
        // .swm files found.
        val parts = File(out, "sources").list()!!.filter { it.endsWith(".swm") }
        assertTrue(parts.toString(), parts.size > 1 && "install.swm" in parts)
        val wimInfo = ImageFiles.run("wiminfo", File(out, "sources/install.swm").path)
        assertTrue(wimInfo, wimInfo.contains("Part Number:") && wimInfo.contains("/${parts.size}"))
        assertTrue(File(out, "bootmgr").readBytes().contentEquals(files["bootmgr"]))
        val answer = File(out, "autounattend.xml").readText()
        // The expected UserLocale comes from the JVM's default locale, so it follows the machine
        // running the test.
        for (expected in listOf("BypassTPMCheck", "BypassNRO", "PreventDeviceEncryption", "<Name>alice</Name>",
                "<UserLocale>" + java.util.Locale.getDefault().toLanguageTag())) {
            assertTrue(expected, answer.contains(expected))
        }
    }

    @Test
    fun windows7IsoGetsTheEfiBootFileFromItsInstallWim() {
        val tree = tmp.newFolder()
        val bootmgfw = Random(9).nextBytes(70_000)
        File(tree, "Windows/Boot/EFI/bootmgfw.efi").apply { parentFile.mkdirs(); writeBytes(bootmgfw) }
        val wim = File(tmp.root, "install.wim")
        ImageFiles.run("wimcapture", tree.path, wim.path, "Windows 7", "--compress=none")
        val iso = ImageFiles.iso(tmp.newFolder(), mapOf("sources/install.wim" to wim.readBytes(),
            "efi/microsoft/boot/bcd" to Random(10).nextBytes(4096), "bootmgr" to Random(11).nextBytes(4096)))
        val drive = connect(256L shl 20)
        // install.wim is marked as a WININST boot entry with isEnabled set, while the ISO has no
        // efi/boot/bootx64.efi of its own. The test expects the EFI loader to be taken from inside
        // the WIM.
        val info = BootImageInfo().apply { isEnabled = true; bootloaders.add(BootEntry("sources/install.wim", BootEntryType.WININST)) }
        val result = copy(iso, info)
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        val out = tmp.newFolder()
        ImageFiles.run("mcopy", "-s", "-n", "-i", volume(drive), "::/*", out.path)
        // The loader on the drive must be the bootmgfw.efi placed in the WIM tree, now at the
        // default removable-media path.
        assertTrue(File(out, "efi/boot/bootx64.efi").readBytes().contentEquals(bootmgfw))
        // The WIM itself is copied whole, as copy leaves split false.
        assertTrue(File(out, "sources/install.wim").readBytes().contentEquals(wim.readBytes()))
    }

    @Test
    fun isosPickedOnTheScreenAreCopiedUnderTheirOwnLabelOrTheirName() {
        val activity = startMain()
        val screen = mainScreen(activity)
        val files = mapOf("isolinux/isolinux.bin" to File("/usr/lib/ISOLINUX/isolinux.bin").readBytes(),
            "efi/boot/bootx64.efi" to Random(1).nextBytes(100_000), "live/filesystem.squashfs" to Random(2).nextBytes(1_000_000))
        // The ISO's own label, else its name without the extension, as FAT takes it: upper case, no dot
        for ((label, name, driveLabel) in listOf(Triple("Live 1.0", "live.iso", "LIVE 1_0"), Triple("", "win11.iso", "WIN11"))) {
            val iso = ImageFiles.iso(tmp.newFolder(), files, "isolinux/isolinux.bin", label, name)
            val drive = connect(256L shl 20)
            // The connected flag is raised again each round so the screen sees the newly connected
            // drive.
            UsbPermissionHelper.connectedLiveData.value = true
            pick(activity, screen, iso)
            // Waits until the picked file's name reaches the view model and Start is enabled, so
            // the click is not made against the previous round's state.
            turnUntil { screen.viewModel.account.value?.name == name && screen.btnStart.isEnabled }
            val message = startWrite(screen, 2)
            assertTrue(message, message.startsWith(activity.getString(R.string.operation_completed_successfully)))
            val part = volume(drive)
            assertEquals("Volume label is $driveLabel", ImageFiles.run("mlabel", "-s", "-i", part, "::").trim())
            val out = tmp.newFolder()
            ImageFiles.run("mcopy", "-s", "-n", "-i", part, "::/*", out.path)
            for ((path, data) in files) assertTrue(path, File(out, path).readBytes().contentEquals(data))
            // El Torito's [BOOT]/Boot-NoEmul.img is no file of the image
            assertEquals(setOf("isolinux", "efi", "live", "boot.cat"), out.list()!!.toSet())
        }
    }

    @Test
    fun aWindowsIsoWithAFileOf4GiBGetsNtfsAndTheUefiNtfsFatPartition() {
        val activity = startMain()
        val screen = mainScreen(activity)
        // zeros maps a path to a count of zero bytes. 4L shl 30 is 4294967296, one byte past the
        // largest file FAT32 can hold.
        val iso = ImageFiles.iso(tmp.newFolder(), mapOf("bootmgr.efi" to Random(1).nextBytes(4096),
            "efi/boot/bootx64.efi" to Random(2).nextBytes(4096), "setup.exe" to "MZ".toByteArray()),
            label = "CCCOMA_X64FRE", name = "win11.iso", zeros = mapOf("sources/install.wim" to (4L shl 30)))
        // 4608 MiB (4.5 GiB) leaves room for the 4 GiB install.wim and the 1 MiB UEFI:NTFS
        // partition. The device goes straight into connectionState with its size instead of
        // through connectImage.
        val drive = ImageDevice(tmp.newFile(), 4608L shl 20)
        UsbPermissionHelper.connectionState.set(StorageInfoCollector().apply { device = drive; size = drive.getSize() })
        UsbPermissionHelper.connectedLiveData.value = true
        pick(activity, screen, iso)
        turnUntil { screen.viewModel.account.value != null && screen.btnStart.isEnabled }
        // The 4 GiB file locks the file system unless split is ticked; NTFS keeps install.wim whole
        screen.chkSplit.performClick()
        turnUntil { screen.spinnerFileSystem.isEnabled }
        // Spinner position 2 is the entry the checks below expect to produce NTFS.
        screen.spinnerFileSystem.setSelection(2)
        val message = startWrite(screen, 2, 600)
        assertTrue(message, message.startsWith(activity.getString(R.string.operation_completed_successfully)))
        // GPT: the NTFS partition, then the 1 MiB FAT partition of UEFI:NTFS
        val table = ImageFiles.run("sfdisk", "-d", drive.file.path)
        // Each partition's start and size are read from the sfdisk dump in 512-byte sectors. A
        // second partition of 2048 sectors is 1 MiB.
        val parts = Regex("start=\\s*(\\d+), size=\\s*(\\d+)").findAll(table).map { it.groupValues[1].toLong() to it.groupValues[2].toLong() }.toList()
        assertTrue(table, table.contains("label: gpt") && parts.size == 2 && parts[1].second == 2048L)
        // mtools' @@ suffix gives a byte offset into the drive image, start sector times 512, so
        // the FAT partition is read in place.
        assertEquals("Volume label is UEFI_NTFS", ImageFiles.run("mlabel", "-s", "-i", drive.file.path + "@@" + parts[1].first * 512, "::").trim())
        val ntfs = File(tmp.root, "ntfs.img")
        // skip_bytes and count_bytes make dd treat skip and count as byte counts. conv=sparse
        // keeps the zero-filled 4 GiB volume from taking real disk space.
        ImageFiles.run("dd", "if=${drive.file.path}", "of=$ntfs", "bs=1M", "iflag=skip_bytes,count_bytes", "conv=sparse",
            "skip=${parts[0].first * 512}", "count=${parts[0].second * 512}", "status=none")
        assertTrue(ImageFiles.run("ntfsinfo", "-m", ntfs.path).contains("Volume Name: CCCOMA_X64FRE"))
        val listing = ImageFiles.run("ntfsls", "-l", "-p", "/sources", ntfs.path)
        // A size of 4294967296 in the long listing shows that install.wim kept its full 4 GiB,
        // unsplit, on NTFS.
        assertTrue(listing, Regex("4294967296\\s.*install.wim").containsMatchIn(listing))
    }
}
