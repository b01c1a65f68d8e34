package unnamed

import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.torbera.commons.MyApplication
import com.torbera.rufus.MainActivity
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import java.util.zip.GZIPOutputStream
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The raw write of a single disk image inside a compressed file, an ISO or a ZSO, from ArchiveExtractor down. */
@RunWith(RobolectricTestRunner::class)
class ArchiveImageWriteTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun reset() = DiskBootSetup.reset()

    private fun source(file: File) = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(file), "r")

    /** A drive of size bytes, connected. */
    private fun drive(size: Long) = ImageDevice(tmp.newFile(), size).also { BlockDeviceReader(null, it) }

    private fun write(image: File, inIso: Boolean, size: Long, onProgress: ProgressListener = {}): Pair<OperationResult, ImageDevice> {
        val drive = drive(size)
        return runBlocking { ArchiveExtractor(onProgress, inIso, source(image)).extract() } to drive
    }

    /** Turns the main looper until a dialog whose message matches has been shown (at most 120 s). */
    private fun awaitDialog(matches: (String) -> Boolean) {
        val end = System.currentTimeMillis() + 120000
        while (ShadowDialog.getShownDialogs().none { it.findViewById<TextView>(android.R.id.message)?.text?.toString()?.let(matches) == true }) {
            assertTrue("no such dialog", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun anImageInAGzipOrAnIsoIsWrittenByteForByteAndACancelStopsIt() {
        val disk = ByteArray(20 shl 20).also { Random(5).nextBytes(it) }
        disk.fill(0, 3 shl 20, 11 shl 20)
        val gz = tmp.newFile("disk.img.gz").apply { GZIPOutputStream(outputStream()).use { it.write(disk) } }
        val iso = ImageFiles.iso(tmp.newFolder(), mapOf("disk.img" to disk))

        for ((image, inIso) in listOf(gz to false, iso to true, ImageFiles.zso(iso, tmp.newFile("disk.zso")) to true)) {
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

    @Test
    fun anXzImagePickedIsWrittenByStartAsTheImageItHolds() {
        val disk = ByteArray(6 shl 20).also { Random(7).nextBytes(it) }
        disk.fill(0, 1 shl 20, 5 shl 20)
        disk[510] = 0x55
        disk[511] = 0xAA.toByte()
        val image = tmp.newFile("disk.img").apply { writeBytes(disk) }
        assertEquals(0, ProcessBuilder("xz", "-1", image.path).inheritIO().start().waitFor())
        val xz = File(image.path + ".xz")

        // Picked, the file is found to hold a disk image, so Start writes in raw mode
        val info = BootImageInfo()
        runBlocking { ArchiveInspector(RuntimeEnvironment.getApplication() as MyApplication, info, source(xz)).invoke() }
        assertTrue(info.hasPatchFiles())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drive = drive(32L shl 20)
        UsbPermissionHelper.connectedLiveData.value = true
        BurnSession.arguments = BurnArguments().apply {
            rawMode = info.hasPatchFiles(); imageInfo = info; imageSource = source(xz); progressFragment = ProgressDialogFragment()
        }
        val result = runBlocking { withContext(Dispatchers.IO) { burn() } }
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        assertArrayEquals(disk, ByteArray(disk.size).also { drive.read(it.size, 0L, it) })
        // The result dialog tells of the success
        awaitDialog { it.startsWith(activity.getString(R.string.operation_completed_successfully)) }

        // Picked on the screen, an image that unpacks to more than the drive holds is refused at
        // Start before anything is written, however small its compressed file
        val big = tmp.newFile("big.img")
        RandomAccessFile(big, "rw").use { it.write(disk, 0, 512); it.setLength(160L shl 20) }
        assertEquals(0, ProcessBuilder("xz", "-1", big.path).inheritIO().start().waitFor())
        val small = drive(128L shl 20)
        val screen = mainScreen(activity)
        pick(activity, screen, File(big.path + ".xz"))
        turnUntil { screen.viewModel.account.value?.isCompressed == true && screen.btnStart.isEnabled }
        turnUntil { screen.btnStart.performClick() }
        awaitDialog { it == activity.getString(R.string.no_available_space) }
        assertTrue(ByteArray(1 shl 20).also { small.read(it.size, 0L, it) }.all { it == 0.toByte() })
    }
}
