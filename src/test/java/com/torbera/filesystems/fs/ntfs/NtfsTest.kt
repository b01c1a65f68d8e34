/*
 * Robolectric tests of Ntfs, which works through a helper process. One test formats a volume,
 * grows it, edits it, unmounts it and then checks it with the ntfs-3g command-line tools. The
 * other kills the helper, which must be replaced on the next call. Native libraries are installed
 * before each test, and Ntfs.close ends the session after it. names lists a directory sorted,
 * marking directories with a trailing slash.
 */
package com.torbera.filesystems.fs.ntfs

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
import unnamed.ImageDevice
import unnamed.ImageFiles
import unnamed.installAppNativeLibraries

@RunWith(RobolectricTestRunner::class)
class NtfsTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun installNativeLibraries() {
        installAppNativeLibraries()
    }

    @After
    fun endSession() = Ntfs.close()

    private fun names(path: String) = Ntfs.listDir(path)!!.map { it.fileName + if (it.isDir) "/" else "" }.sorted()

    @Test
    fun formatsExpandsAndEditsAVolumeThroughTheHelper() {
        val image = tmp.newFile("ntfs.img")
        // A 16 MiB volume with a label, then grown to the whole 64 MiB drive.
        assertTrue(Ntfs.initDevice(ImageDevice(image, 16L shl 20)))
        assertEquals(true, Ntfs.formatVolume(4096, "Backup"))
        // Re-initializing with a 64 MiB device over the same file leaves the 16 MiB volume in
        // place until expandVolume grows it.
        assertTrue(Ntfs.initDevice(ImageDevice(image, 64L shl 20)))
        // 17L shl 20 is 17,825,792 bytes, just above the 16 MiB format. 63L shl 20 below is
        // 66,060,288, just under the 64 MiB drive. shl binds tighter than < here.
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
        // Created as /docs, found as /DOCS: lookups ignore case.
        assertTrue(Ntfs.isExisting("/DOCS", true))

        assertTrue(Ntfs.ntfsNativeRename("/docs/note.txt", "/docs/renamed.txt"))
        val back = ByteArray(text.size)
        val file = Ntfs.openFile("/docs/renamed.txt")!!
        assertEquals(text.size.toLong(), file.fileSize)
        runBlocking { assertEquals(text.size, file.pread(0, back, 0, back.size)) }
        assertArrayEquals(text, back)
        file.close(false)
        assertTrue(Ntfs.ntfsNativeDeleteFile("/data.bin"))
        // docs still holds renamed.txt, so removing it must fail.
        assertFalse(Ntfs.ntfsNativeDeleteDir("/docs"))
        assertEquals(listOf("docs/"), names("/"))
        Ntfs.unmountLocked()

        // -n makes ntfsfix report without changing the image.
        ImageFiles.run("ntfsfix", "-n", image.path)
        assertEquals("Backup", ImageFiles.run("ntfslabel", image.path).trim())
        // ntfsls -p lists the directory's own "." entry besides renamed.txt.
        assertEquals(listOf(".", "renamed.txt"), ImageFiles.run("ntfsls", "-p", "/docs", image.path).trim().lines())
        assertEquals("Grüße aus NTFS", ImageFiles.run("ntfscat", image.path, "/docs/renamed.txt").trim())
    }

    @Test
    fun aHelperThatDiesIsStartedAgainOnTheNextCall() {
        assertTrue(Ntfs.initDevice(ImageDevice(tmp.newFile("ntfs.img"), 32L shl 20)))
        assertEquals(true, Ntfs.formatVolume(0, "Disk"))
        assertTrue(Ntfs.createFile("/kept.txt", 5))
        // The helper handle is kept so the later assertNotSame can tell a restarted helper from
        // this one.
        val first = Ntfs.helperProcess!!
        first.destroy()
        first.waitFor()
        // The next call finds the helper gone, starts a new one and mounts the volume again.
        assertEquals(listOf("kept.txt"), names("/"))
        assertNotSame(first, Ntfs.helperProcess)
    }
}
