package com.torbera.filesystems.fs.ntfs

import com.torbera.data.Loader
import java.io.File
import java.io.RandomAccessFile
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.BlockDevice

@RunWith(RobolectricTestRunner::class)
class NtfsTest {
    @get:Rule val tmp = TemporaryFolder()

    /** The first `size` bytes of an image file as the drive. */
    private class ImageDevice(private val raf: RandomAccessFile, private val size: Long) : BlockDevice {
        override fun isClosed() = false
        override fun getSize() = size
        override fun getBlockSize() = 512
        override fun read(length: Int, offset: Long, buffer: ByteArray): Int {
            raf.seek(offset)
            raf.readFully(buffer, 0, length)
            return length
        }
        override fun write(length: Int, offset: Long, buffer: ByteArray): Int {
            raf.seek(offset)
            raf.write(buffer, 0, length)
            return length
        }
    }

    @Before
    fun installNativeLibraries() {
        // What the installer does on a phone: the app's native library folder holds the helper.
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = System.getProperty("java.library.path")
        Loader.loadNativeLibrary()
    }

    @After
    fun endSession() = Ntfs.close()

    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out.trim()
    }

    private fun names(path: String) = Ntfs.listDir(path)!!.map { it.fileName + if (it.isDir) "/" else "" }.sorted()

    @Test
    fun formatsExpandsAndEditsAVolumeThroughTheHelper() {
        val image = tmp.newFile("ntfs.img")
        val raf = RandomAccessFile(image, "rw").apply { setLength(64L shl 20) }
        // A 16 MiB volume with a label, then grown to the whole 64 MiB drive.
        assertTrue(Ntfs.initDevice(ImageDevice(raf, 16L shl 20)))
        assertEquals(true, Ntfs.formatVolume(4096, "Backup"))
        assertTrue(Ntfs.initDevice(ImageDevice(raf, 64L shl 20)))
        assertTrue(Ntfs.volumeSize() < 17L shl 20)
        assertEquals(true, Ntfs.expandVolume())
        assertTrue(Ntfs.volumeSize() > 63L shl 20)

        val text = "Grüße aus NTFS".toByteArray()
        val data = Random(7).nextBytes(3 shl 20)
        assertTrue(Ntfs.ntfsNativeCreateDir("/docs"))
        assertTrue(Ntfs.createFile("/docs/note.txt", 0))
        assertTrue(Ntfs.createFile("/data.bin", data.size.toLong()))
        runBlocking {
            Ntfs.openFile("/docs/note.txt")!!.apply { assertEquals(text.size, pwrite(0, text, 0, text.size)) }.close(false)
            Ntfs.openFile("/data.bin")!!.apply { assertEquals(data.size, pwrite(0, data, 0, data.size)) }.close(false)
        }
        assertEquals(listOf("data.bin", "docs/"), names("/"))
        assertEquals(listOf("note.txt"), names("/docs"))
        assertTrue(Ntfs.isExisting("/DOCS", true))

        assertTrue(Ntfs.ntfsNativeRename("/docs/note.txt", "/docs/renamed.txt"))
        val back = ByteArray(text.size)
        val file = Ntfs.openFile("/docs/renamed.txt")!!
        assertEquals(text.size.toLong(), file.fileSize)
        runBlocking { assertEquals(text.size, file.pread(0, back, 0, back.size)) }
        assertArrayEquals(text, back)
        file.close(false)
        assertTrue(Ntfs.ntfsNativeDeleteFile("/data.bin"))
        assertFalse(Ntfs.ntfsNativeDeleteDir("/docs"))
        assertEquals(listOf("docs/"), names("/"))
        Ntfs.unmountLocked()

        run("ntfsfix", "-n", image.path)
        assertEquals("Backup", run("ntfslabel", image.path))
        assertEquals(listOf(".", "renamed.txt"), run("ntfsls", "-p", "/docs", image.path).lines())
        assertEquals("Grüße aus NTFS", run("ntfscat", image.path, "/docs/renamed.txt"))
    }

    @Test
    fun aHelperThatDiesIsStartedAgainOnTheNextCall() {
        val raf = RandomAccessFile(tmp.newFile("ntfs.img"), "rw").apply { setLength(32L shl 20) }
        assertTrue(Ntfs.initDevice(ImageDevice(raf, 32L shl 20)))
        assertEquals(true, Ntfs.formatVolume(0, "Disk"))
        assertTrue(Ntfs.createFile("/kept.txt", 5))
        val first = Ntfs.helperProcess!!
        first.destroy()
        first.waitFor()
        // The next call finds the helper gone, starts a new one and mounts the volume again.
        assertEquals(listOf("kept.txt"), names("/"))
        assertNotSame(first, Ntfs.helperProcess)
    }
}
