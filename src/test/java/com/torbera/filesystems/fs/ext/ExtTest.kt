package com.torbera.filesystems.fs.ext

import com.torbera.data.Loader
import java.io.File
import java.io.RandomAccessFile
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
import unnamed.FileSystemType

@RunWith(RobolectricTestRunner::class)
class ExtTest {
    @get:Rule val tmp = TemporaryFolder()

    /** An image file as the drive; writes fail once failWrites is set. */
    private class ImageDevice(file: File) : BlockDevice2 {
        private val raf = RandomAccessFile(file, "rw").apply { setLength(64L shl 20) }
        var failWrites = false
        override fun isClosed() = false
        override fun getSize() = raf.length()
        override fun getBlockSize() = 512
        override fun read(length: Int, offset: Long, buffer: ByteArray): Int {
            raf.seek(offset)
            raf.readFully(buffer, 0, length)
            return length
        }
        override fun write(length: Int, offset: Long, buffer: ByteArray): Int {
            if (failWrites) return -1
            raf.seek(offset)
            raf.write(buffer, 0, length)
            return length
        }
    }

    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out.trim()
    }

    private fun formatted(type: FileSystemType, label: String): Pair<File, ImageDevice> {
        Loader.loadNativeLibrary()
        val image = tmp.newFile()
        val device = ImageDevice(image)
        assertTrue(Ext.initDevice(device))
        assertTrue(Ext.format(type, 0, label))
        return image to device
    }

    @After
    fun release() = Ext.resetState()

    @Test
    fun formatsAndEditsExt2Ext3AndExt4VolumesThatFsckAccepts() = runBlocking {
        for (type in listOf(FileSystemType.EXT2, FileSystemType.EXT3, FileSystemType.EXT4)) {
            val (image, _) = formatted(type, "Label $type")
            val data = Random(type.ordinal).nextBytes(300_000)
            assertTrue(Ext.createDir("/docs"))
            assertTrue(Ext.createDir("/docs/old"))
            assertTrue(Ext.createFile("/docs/a.bin", data.size.toLong()))
            assertEquals(data.size, Ext.openFile("/docs/a.bin")!!.pwrite(0, data))
            Ext.openFile("/docs/a.bin")!!.close()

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
            assertTrue(Ext.exists("/b.bin", false))
            assertFalse(Ext.exists("/docs/a.bin", false))
            assertTrue(Ext.extNativeDeleteFile("/b.bin"))
            assertTrue(Ext.extNativeDeleteDir("/new"))
            assertEquals(listOf("docs", "lost+found"), Ext.listDir("/")!!.map { it.fileName }.sorted())
            Ext.unmount()

            run("/sbin/e2fsck", "-fn", image.path)
            assertEquals("Label $type", run("/sbin/e2label", image.path))
        }
    }

    @Test
    fun renameAndDeleteLeaveExistingEntriesAlone() {
        formatted(FileSystemType.EXT4, "x")
        assertTrue(Ext.createDir("/d"))
        assertTrue(Ext.createFile("/d/a", 1))
        assertTrue(Ext.createFile("/b", 1))
        assertFalse(Ext.rename("/b", "/d"))
        assertFalse(Ext.extNativeCreateDir("/d"))
        assertFalse(Ext.extNativeDeleteDir("/d"))
        assertFalse(Ext.extNativeDeleteDir("/b"))
        assertFalse(Ext.extNativeDeleteFile("/d"))
        assertEquals(listOf("b", "d", "lost+found"), Ext.listDir("/")!!.map { it.fileName }.sorted())
    }

    @Test
    fun aFailingDeviceWriteComesBackAsANegativeCount() = runBlocking {
        val (_, device) = formatted(FileSystemType.EXT4, "x")
        assertTrue(Ext.createFile("/a.bin", 0))
        device.failWrites = true
        assertEquals(-1, Ext.openFile("/a.bin")!!.pwrite(0, ByteArray(5000)))
    }
}
