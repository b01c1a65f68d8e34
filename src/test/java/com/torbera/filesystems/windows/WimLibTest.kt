/*
 * Robolectric tests of the WimLib and WimLibIO bindings. The first builds a WIM with wimtools,
 * stores it 4096 bytes into a larger file, registers that region under a bare name and opens it by
 * that name. It then reads the version XML, extracts one file and splits the image, checking the
 * parts with wiminfo. globalInit comes before openWim, and close and globalCleanup run in finally.
 * The other two tests check the read hooks on a plain file and the exception a missing WIM raises.
 */
package com.torbera.filesystems.windows

import android.net.Uri
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.BootImageInfo
import unnamed.ContextRegionFile
import unnamed.ImageFiles
import unnamed.UriRandomAccessFile
import unnamed.WimLibErrorCode

@RunWith(RobolectricTestRunner::class)
class WimLibTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun readsVersionExtractsAndSplitsAWimInsideAnImage() {
        // A small Windows-like tree, captured with Debian's wimtools and given a version.
        val src = tmp.newFolder("src")
        val efi = File(src, "Windows/Boot/EFI/bootmgfw.efi").apply { parentFile!!.mkdirs() }
        val random = java.util.Random(1)
        efi.writeBytes(ByteArray(150_000).also { random.nextBytes(it) })
        // Four 150,000-byte random files hold 600,000 bytes that compress poorly, so a
        // 200,000-byte split limit must yield several parts.
        for (i in 1..3) File(src, "file$i.bin").writeBytes(ByteArray(150_000).also { random.nextBytes(it) })
        val wimFile = File(tmp.root, "install.wim")
        ImageFiles.run("wimcapture", src.path, wimFile.path, "Test")
        ImageFiles.run("wiminfo", wimFile.path, "1", "--image-property", "WINDOWS/VERSION/MAJOR=10",
            "--image-property", "WINDOWS/VERSION/MINOR=0", "--image-property", "WINDOWS/VERSION/BUILD=22631")

        // As when a Windows ISO is loaded: the WIM is a region of a larger file, registered by name.
        val image = File(tmp.root, "windows.iso")
        // The 4096 zero bytes put the WIM at the offset given to ContextRegionFile below, with the
        // WIM's own length as the region size.
        image.writeBytes(ByteArray(4096) + wimFile.readBytes())
        val source = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(image), "r")
        WimLibIO.registerInterface("install.wim", ContextRegionFile(source, 4096, wimFile.length()))
        WimLib.globalInit(0)
        val wim = WimLib.openWim("install.wim", 0)
        val parts = File(tmp.root, "split")
        try {
            val info = BootImageInfo()
            info.parseVersionXml(WimLib.getXmlData(wim))
            // The test expects 11 from MAJOR 10 with BUILD 22631.
            assertEquals(11, info.osVersion)
            assertEquals(22631, info.build)

            val out = tmp.newFolder("out")
            WimLib.extractPaths(wim, 1, out.path, arrayOf("Windows/Boot/EFI/bootmgfw.efi"), 0)
            assertArrayEquals(efi.readBytes(), File(out, "Windows/Boot/EFI/bootmgfw.efi").readBytes())

            parts.mkdirs()
            val progress = ArrayList<Long>()
            val callback = object : SplitProgressCallback {
                override fun onProgress(msg: Int, completedBytes: Long, totalBytes: Long): Boolean {
                    // Only completed byte counts are recorded; the test needs at least one call.
                    progress.add(completedBytes)
                    return true
                }
            }
            WimLib.split(wim, File(parts, "install.swm").path, 200_000L, callback)
            assertTrue(progress.isNotEmpty())
        } finally {
            wim.close()
            WimLib.globalCleanup()
        }
        val names = parts.list()!!.sorted()
        // Each part must stay within the 200,000-byte limit passed to split, and there must be
        // more than one.
        assertTrue(names.toString(), names.size > 1 && names.all { File(parts, it).length() <= 200_000 })
        val partInfo = ImageFiles.run("wiminfo", File(parts, "install.swm").path)
        // The first part must report one image and part 1 of as many parts as the folder holds.
        assertTrue(partInfo, Regex("Image Count:\\s+1\\s").containsMatchIn(partInfo) && Regex("Part Number:\\s+1/${names.size}\\s").containsMatchIn(partInfo))
    }

    @Test
    fun aLocalFileReadToItsEndGivesZeroAsReadDoes() {
        val file = tmp.newFile().apply { writeBytes(ByteArray(100)) }
        val fd = WimLibIO.hookOpen(file.path, 0, 0x1A4)
        val buf = ByteArray(64)
        assertEquals(64, WimLibIO.hookRead(fd, buf, 64))
        // On the 100-byte file, 64 bytes and then the remaining 36 are read, after which reads
        // give 0. A hookPRead at 100, the file's end, also gives 0.
        assertEquals(36, WimLibIO.hookRead(fd, buf, 64))
        assertEquals(0, WimLibIO.hookRead(fd, buf, 64))
        assertEquals(0, WimLibIO.hookPRead(fd, buf, 64, 100))
        assertEquals(0, WimLibIO.hookClose(fd))
    }

    @Test
    fun missingWimGivesTheErrorName() {
        val e = runCatching { WimLib.openWim(File(tmp.root, "missing.wim").path, 0) }.exceptionOrNull()
        assertTrue(e is WimLibException && e.errorCode == WimLibErrorCode.OPEN && e.message!!.contains("OPEN"))
    }
}
