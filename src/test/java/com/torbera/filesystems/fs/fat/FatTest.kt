/*
 * Robolectric tests that format a 64 MiB image through Fat, as FAT32 and then FAT16, write files
 * with long Unicode names and check the result with fsck.fat and mtools. imageDevice extends a
 * temp file to its full length, opens it as a Uri source and recalculates its size on the IO
 * dispatcher. It then passes the source to Fat.initDevice, which comes before format and mount.
 * Fat.reset runs after every test.
 */
package com.torbera.filesystems.fs.fat

import com.torbera.data.Loader
import android.net.Uri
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
import org.robolectric.RuntimeEnvironment
import unnamed.UriRandomAccessSource
import unnamed.FileSystemType
import unnamed.onIo

@RunWith(RobolectricTestRunner::class)
class FatTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Runs an external tool with stderr merged into the output. The test fails, showing that
     * output, unless the exit code is 0. MTOOLS_SKIP_CHECK is set for the mtools commands.
     */
    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true)
            .apply { environment()["MTOOLS_SKIP_CHECK"] = "1" }.start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out
    }

    /** A 64 MiB image file picked as the app picks one (a Uri opened read-write), set as Fat's device. */
    private fun imageDevice(): Pair<File, UriRandomAccessSource> {
        Loader.loadNativeLibrary()
        val image = tmp.newFile().apply { RandomAccessFile(this, "rw").use { it.setLength(64L shl 20) } }
        val device = UriRandomAccessSource(RuntimeEnvironment.getApplication(), Uri.fromFile(image))
        onIo { device.recalculateSize() }
        assertTrue(Fat.initDevice(device))
        return image to device
    }

    @After
    fun release() = Fat.reset()

    @Test
    fun formatsFat32AndFat16AndEditsFilesThatFsckAndMtoolsAccept() = runBlocking {
        for (type in listOf(FileSystemType.FAT32, FileSystemType.FAT16)) {
            val (image, _) = imageDevice()
            assertTrue(Fat.format(type, 0, "Stick $type"))
            assertTrue(Fat.mount())
            assertTrue(Fat.fatNativeCreateDir("/docs"))
            val data = Random(type.ordinal).nextBytes(300_000)
            // This name is longer than 8.3 and holds non-ASCII characters, so it can only be
            // stored as a long name.
            val longName = "/docs/Отчёт за год — 年度報告書 final.txt"
            for (path in listOf("/docs/a.bin", longName)) {
                assertTrue(Fat.createFile(path, data.size.toLong()))
                val file = Fat.openFile(path)!!
                assertEquals(data.size, file.pwrite(0, data))
                file.close()
            }

            assertEquals(listOf("a.bin" to false, longName.substringAfterLast('/') to false),
                Fat.listDir("/docs")!!.map { it.fileName to it.isDir }.sortedBy { it.first })
            val back = ByteArray(data.size)
            assertEquals(data.size, Fat.openFile(longName)!!.pread(0, back))
            assertArrayEquals(data, back)
            Fat.openFile(longName)!!.close()

            assertTrue(Fat.fatNativeRename(longName, "/docs/Итог 2.txt"))
            assertTrue(Fat.fatNativeDelete("/docs/a.bin"))
            assertEquals(listOf("Итог 2.txt"), Fat.listDir("/docs")!!.map { it.fileName })
            val label = ByteArray(11)
            // The label buffer holds 11 bytes and the call returns the count filled. "Stick FAT32"
            // is exactly 11 characters, so take(11) leaves it whole.
            assertEquals("Stick $type".take(11), String(label, 0, Fat.fatNativeGetVolumeName(label)))
            assertTrue(Fat.setVolumeName("Renamed $type"))
            Fat.unmount()

            run("fsck.fat", "-n", image.path)
            val listing = run("mdir", "-i", image.path, "::/docs")
            // take(11) trims "Renamed FAT32" (13 characters) to "Renamed FAT", the label the
            // listing must show after "is ".
            assertTrue(listing, listing.contains("is " + "Renamed $type".take(11)) && listing.contains("2.txt"))
        }
    }

    @Test
    fun probeTouchesNoDeviceAndReadsPastTheEndFail() {
        Fat.reset()
        assertTrue(Fat.fatNativeInitJni(1, 1))
        // Before imageDevice sets a device, a read returns -1.
        assertEquals(-1, Fat.readData(0, ByteArray(512), 512))

        val (_, device) = imageDevice()
        // Fat.format turns down a non-FAT type.
        assertFalse(Fat.format(FileSystemType.NTFS, 0, "not fat"))
        // With the 67,108,864-byte image, a 512-byte read at 67,108,608 would end 256 bytes past
        // the end and returns -1. One at 67,108,352 ends exactly at the end and reads all 512
        // bytes.
        assertEquals(-1, Fat.readData(device.size - 256, ByteArray(512), 512))
        assertEquals(512, Fat.readData(device.size - 512, ByteArray(512), 512))
    }
}
