package unnamed

import android.net.Uri
import java.io.File
import java.util.zip.GZIPOutputStream
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The raw write of a single disk image inside a compressed file or an ISO (issue 11), from ArchiveExtractor down. */
@RunWith(RobolectricTestRunner::class)
class ArchiveImageWriteTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun reset() = DiskBootSetup.reset()

    private fun source(file: File) = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(file), "r")

    private fun write(image: File, inIso: Boolean, size: Long, onProgress: ProgressListener = {}): Pair<OperationResult, ImageDevice> {
        val drive = ImageDevice(tmp.newFile(), size)
        BlockDeviceReader(null, drive)
        return runBlocking { ArchiveExtractor(onProgress, inIso, source(image)).extract() } to drive
    }

    @Test
    fun anImageInAGzipOrAnIsoIsWrittenByteForByteAndACancelStopsIt() {
        val disk = ByteArray(20 shl 20).also { Random(5).nextBytes(it) }
        disk.fill(0, 3 shl 20, 11 shl 20)
        val gz = tmp.newFile("disk.img.gz").apply { GZIPOutputStream(outputStream()).use { it.write(disk) } }
        val iso = ImageFiles.iso(tmp.newFolder(), mapOf("disk.img" to disk))

        for ((image, inIso) in listOf(gz to false, iso to true)) {
            val reports = ArrayList<Map<String, Any?>>()
            val (result, drive) = write(image, inIso, 32L shl 20) { reports.add(it) }
            assertEquals(result.message, ResultStatus.SUCCESS, result.status)
            assertArrayEquals(disk, ByteArray(disk.size).also { drive.read(it.size, 0L, it) })
            assertEquals("100.00", reports.last()["totalProgress"])
        }

        // Cancelled at its first report, the write stops with nothing past the first blocks written
        val (cancelled, drive) = write(gz, false, 32L shl 20) { DiskBootSetup.isRunning = true }
        assertEquals(ResultStatus.CANCELED, cancelled.status)
        assertTrue(ByteArray(1 shl 20).also { drive.read(it.size, 19L shl 20, it) }.all { it == 0.toByte() })
    }
}
