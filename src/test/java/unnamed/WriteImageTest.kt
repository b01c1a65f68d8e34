/*
 * Packs a 20 MiB random disk into a UDIF image of 1 MiB zlib chunks, runs runDmgConversion onto an
 * ImageDevice and compares the drive's bytes with the disk. A second run is cancelled at its first
 * progress report. A second test checks that a UriRandomAccessFile opened read-only rejects
 * writes, rejects a read outside its buffer, and gives up its descriptor on close.
 */
package unnamed

import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.DeflaterOutputStream
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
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

@RunWith(RobolectricTestRunner::class)
class WriteImageTest {
    @get:Rule val tmp = TemporaryFolder()

    /** A UDIF image of the disk: one zlib chunk a MiB. */
    private fun dmg(disk: ByteArray) = ImageFiles.dmg((0 until (disk.size shr 20)).map { i ->
        ImageFiles.Chunk(0x80000005, 2048, ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(disk, i shl 20, 1 shl 20) } }.toByteArray())
    }, tmp.newFile("image.dmg"))

    private fun source(file: File) = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(file), "r")

    @Test
    fun aDmgIsWrittenToTheDriveAsItsDiskImage() {
        // 20 shl 20 = 20,971,520 bytes, so the image holds 20 chunks.
        val disk = ByteArray(20 shl 20).also { Random(3).nextBytes(it) }
        // Zeroes 5 MiB up to 9 MiB, so chunks 5 to 8 deflate from all-zero data.
        disk.fill(0, 5 shl 20, 9 shl 20)
        val image = dmg(disk)

        // The 32 MiB drive is larger than the 20 MiB disk, so only its first 20,971,520 bytes are
        // compared.
        val drive = ImageDevice(tmp.newFile(), 32L shl 20)
        // Built only for what its constructor does: the object is dropped, yet the conversion that
        // follows writes to drive.
        BlockDeviceReader(null, drive)
        val reports = ArrayList<Map<String, Any?>>()
        val result = runBlocking { runDmgConversion(source(image)) { reports.add(it) } }
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        val written = ByteArray(disk.size).also { drive.read(it.size, 0L, it) }
        assertArrayEquals(disk, written)
        // Each progress report must carry the writing title, and at least one must arrive.
        assertTrue(reports.isNotEmpty() && reports.all { it["title"] == RuntimeEnvironment.getApplication().getString(R.string.writing) })

        // Cancelled at its first progress report, the write stops there
        val other = ImageDevice(tmp.newFile(), 32L shl 20)
        BlockDeviceReader(null, other)
        // Setting DiskBootSetup.isRunning from the progress callback is what makes the run end as
        // CANCELED.
        val cancelled = runBlocking { runDmgConversion(source(image)) { DiskBootSetup.isRunning = true } }
        assertEquals(ResultStatus.CANCELED, cancelled.status)
        // Offset 19 shl 20 = 19,922,944 is where the last chunk belongs; all zeros there show the
        // write stopped before reaching it.
        val tail = ByteArray(1 shl 20).also { other.read(it.size, 19L shl 20, it) }
        assertTrue(tail.all { it == 0.toByte() })
    }

    @Test
    fun anImageThatFailsToReadOrWriteThrowsAndClosingReleasesIt() {
        val file = tmp.newFile().apply { writeBytes(ByteArray(512)) }
        val readOnly = source(file)
        assertTrue(runCatching { readOnly.write(ByteArray(16)) }.exceptionOrNull() is IOException)
        assertTrue(runCatching { readOnly.write(1) }.exceptionOrNull() is IOException)
        // 16 bytes do not fit after offset 8 of a 16-byte buffer: a failure, not the end of the file
        assertTrue(runCatching { readOnly.read(ByteArray(16), 8, 16) }.exceptionOrNull() != null)
        readOnly.close()
        // Closing must invalidate the underlying FileDescriptor.
        assertFalse(readOnly.fd.valid())
    }
}
