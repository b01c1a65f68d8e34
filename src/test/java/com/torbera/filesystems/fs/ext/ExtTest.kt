/*
 * Robolectric tests that format a temp image file through Ext, edit it and then let e2fsprogs
 * judge the result. formatted loads the native library, sizes the image, hands the device to
 * Ext.initDevice and only then calls Ext.format. Its device parameter lets a test wrap the block
 * device before Ext sees it. Every test ends with Ext.resetState, and the first test calls
 * Ext.unmount before running the external tools on the image.
 */
package com.torbera.filesystems.fs.ext

import com.torbera.data.Loader
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BlockDevice2
import unnamed.FileBlockDevice
import unnamed.FileSystemType
import unnamed.ImageFiles
import unnamed.openImage

@RunWith(RobolectricTestRunner::class)
class ExtTest {
    @get:Rule val tmp = TemporaryFolder()

    /** A 64 MiB image file opened as the app opens one, formatted through Ext. */
    private fun formatted(type: FileSystemType, label: String, device: (FileBlockDevice) -> BlockDevice2 = { it }): File {
        Loader.loadNativeLibrary()
        val image = tmp.newFile()
        // 64L shl 20 is 64 × 1,048,576 = 67,108,864 bytes.
        val file = openImage(image, 64L shl 20)
        assertTrue(Ext.initDevice(device(file)))
        assertTrue(Ext.format(type, 0, label))
        return image
    }

    @After
    fun release() = Ext.resetState()

    @Test
    fun formatsAndEditsExt2Ext3AndExt4VolumesThatFsckAccepts() = runBlocking {
        for (type in listOf(FileSystemType.EXT2, FileSystemType.EXT3, FileSystemType.EXT4)) {
            val image = formatted(type, "Label $type")
            // Seeding with the ordinal gives each file system type its own data, the same on every
            // run.
            val data = Random(type.ordinal).nextBytes(300_000)
            assertTrue(Ext.createDir("/docs"))
            assertTrue(Ext.createDir("/docs/old"))
            assertTrue(Ext.createFile("/docs/a.bin", data.size.toLong()))
            assertEquals(data.size, Ext.openFile("/docs/a.bin")!!.pwrite(0, data))
            Ext.openFile("/docs/a.bin")!!.close()

            // Sorting by name makes the check independent of the order listDir returns; "old" must
            // come back as a directory.
            assertEquals(listOf("a.bin" to false, "old" to true),
                Ext.listDir("/docs")!!.map { it.fileName to it.isDir }.sortedBy { it.first })
            val file = Ext.openFile("/docs/a.bin")!!
            assertEquals(data.size.toLong(), file.fileSize)
            val back = ByteArray(data.size)
            assertEquals(data.size, file.pread(0, back))
            assertArrayEquals(data, back)
            file.close()

            assertTrue(Ext.rename("/docs/a.bin", "/b.bin"))
            assertTrue(Ext.rename("/docs/old", "/new"))
            assertFalse(Ext.exists("/docs/old", true))
            assertTrue(Ext.exists("/b.bin", false))
            assertFalse(Ext.exists("/docs/a.bin", false))
            assertTrue(Ext.extNativeDeleteFile("/b.bin"))
            assertTrue(Ext.extNativeDeleteDir("/new"))
            // After the renames and deletions the root holds only docs and the lost+found
            // directory made by the format.
            assertEquals(listOf("docs", "lost+found"), Ext.listDir("/")!!.map { it.fileName }.sorted())
            Ext.unmount()

            // -f forces a full check even on a clean volume, and -n opens the image read-only.
            ImageFiles.run("/sbin/e2fsck", "-fn", image.path)
            assertEquals("Label $type", ImageFiles.run("/sbin/e2label", image.path).trim())
        }
    }

    @Test
    fun aFailingDeviceWriteComesBackAsANegativeCount() = runBlocking {
        var failWrites = false
        formatted(FileSystemType.EXT4, "x") { file ->
            object : BlockDevice2 by file {
                override fun write(length: Int, offset: Long, buffer: ByteArray) =
                    if (failWrites) -1 else file.write(length, offset, buffer)
            }
        }
        assertTrue(Ext.createFile("/a.bin", 0))
        // Writes fail only from here on, so the format and createFile above still reach the image.
        failWrites = true
        assertEquals(-1, Ext.openFile("/a.bin")!!.pwrite(0, ByteArray(5000)))
    }
}
