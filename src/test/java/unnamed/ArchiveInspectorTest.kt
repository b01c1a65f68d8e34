/*
 * Runs ArchiveInspector over files built on disk (an ISO 9660 image, a UDF image, a raw disk
 * image, an ISO carrying a WIM, and plain text) and checks what the returned ArchiveHandle and the
 * filled BootImageInfo say about each. inspect opens the file through UriRandomAccessFile, blocks
 * on the suspending inspection and returns the handle paired with the info object the inspector
 * wrote into. types reduces the info's bootloader list to a set of entry types, so order and
 * duplicates do not affect the checks.
 */
package unnamed

import android.net.Uri
import com.torbera.commons.MyApplication
import com.torbera.sevenzipjbinding.ArchiveFormat
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArchiveInspectorTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * A fresh BootImageInfo is made on each call, so nothing from an earlier inspection carries
     * into the next. The handle comes back null when the file is not opened as an archive, as the
     * raw disk and text cases expect.
     */
    private fun inspect(file: File): Pair<ArchiveHandle?, BootImageInfo> {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val info = BootImageInfo()
        val handle = runBlocking { ArchiveInspector(app, info, UriRandomAccessFile(app, Uri.fromFile(file), "r")).invoke() }
        return handle to info
    }

    private fun types(info: BootImageInfo) = info.bootloaders.map { it.type }.toSet()

    @Test
    fun pickedFilesAreInspectedAsTheImagesTheyAre() {
        // An ISO 9660 image booting isolinux (a ZSO of it lists the same: ArchiveListerTest)
        val isolinux = mapOf("isolinux/isolinux.bin" to ByteArray(2048) { 1 }, "isolinux/isolinux.cfg" to "default linux\n".toByteArray())
        val iso = ImageFiles.iso(folder.newFolder("iso"), isolinux, bootImage = "isolinux/isolinux.bin")
        iso.let { file ->
            val (handle, info) = inspect(file)
            assertEquals(ArchiveFormat.ISO, handle!!.archive!!.archiveFormat)
            assertEquals(file.name, info.name)
            assertTrue(info.hasEntries)
            assertTrue(types(info).containsAll(listOf(BootEntryType.ISOLINUX_BIN, BootEntryType.SYSLINUX_CFG)))
            // The timestamp field is compared with the sum of every non-directory entry's size, so
            // it must hold the total unpacked size of the image's files.
            assertEquals(handle.entries().filter { !it.isDirectory }.sumOf { it.size }, info.timestamp)
            assertFalse(info.needsSetup())
        }

        // A UDF image booting grub
        val (udf, udfInfo) = inspect(ImageFiles.udf(folder.newFolder("udf"), mapOf("boot/grub/grub.cfg" to "menuentry linux {}\n".toByteArray())))
        assertEquals(ArchiveFormat.UDF, udf!!.archive!!.archiveFormat)
        assertEquals(setOf(BootEntryType.GRUB_CFG), types(udfInfo))

        // A disk image with a boot sector
        val img = File(folder.root, "disk.img").apply { writeBytes(ByteArray(1 shl 20).also { it[510] = 0x55; it[511] = 0xAA.toByte() }) }
        // Bytes 510 and 511 carry the 0x55 0xAA boot-sector signature and the rest of the 1 MiB
        // stays zero. For such a file the inspector returns no handle but marks the info as ready
        // and patchable.
        val (raw, rawInfo) = inspect(img)
        assertNull(raw)
        assertTrue(rawInfo.hasPatch && rawInfo.isReady && rawInfo.hasPatchFiles())

        // A Windows-like ISO: its install.wim gives the version and build
        val tree = folder.newFolder("wim-tree").also { File(it, "setup.txt").writeText("windows") }
        val wim = File(folder.root, "install.wim")
        // wimcapture builds a one-image WIM from the tree. wiminfo then sets the major, minor and
        // build properties on image 1, which the inspector is expected to turn into osVersion and
        // build.
        ImageFiles.run("wimcapture", tree.path, wim.path, "Windows")
        ImageFiles.run("wiminfo", wim.path, "1", "--image-property", "WINDOWS/VERSION/MAJOR=10", "--image-property", "WINDOWS/VERSION/MINOR=0",
            "--image-property", "WINDOWS/VERSION/BUILD=22631")
        val windows = ImageFiles.iso(folder.newFolder("windows"), mapOf("sources/install.wim" to wim.readBytes(),
            "efi/boot/bootx64.efi" to ByteArray(1024), "bootmgr" to ByteArray(1024)))
        val (win, winInfo) = inspect(windows)
        assertEquals(ArchiveFormat.ISO, win!!.archive!!.archiveFormat)
        assertTrue(winInfo.hasWininst() && winInfo.hasHotfix)
        assertEquals(listOf(EfiBootloader.X64), winInfo.entries)
        assertEquals(11, winInfo.osVersion)
        assertEquals(22631, winInfo.build)

        // A file that is no image: nothing makes it usable, so the screen refuses it
        val (none, noneInfo) = inspect(File(folder.root, "notes.txt").apply { writeText("no image here\n".repeat(100)) })
        assertNull(none)
        assertFalse(noneInfo.hasPatch || noneInfo.hasUpdate || noneInfo.hasSdk)
    }
}
