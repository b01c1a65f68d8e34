package unnamed

import android.net.Uri
import android.os.Looper
import com.torbera.data.Loader
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Start's write, as ConversionRunner runs it: burn() formats, writes raw or copies an ISO's files. */
@RunWith(RobolectricTestRunner::class)
class BurnTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun installNativeLibraries() {
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = System.getProperty("java.library.path")
        Loader.loadNativeLibrary()
        DiskBootSetup.reset()
    }

    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out
    }

    /** A 256 MiB image file as the connected drive. */
    private fun connect(): File {
        val file = tmp.newFile()
        val device = FileBlockDevice(file, 256L shl 20)
        val open = GlobalScope.launch(Dispatchers.IO) { device.openFileSuspend() }
        while (open.isActive) shadowOf(Looper.getMainLooper()).idle()
        UsbPermissionHelper.connectionState.set(StorageInfoCollector().apply { this.device = device; size = 256L shl 20 })
        UsbPermissionHelper.connectedLiveData.value = true
        return file
    }

    private fun start(arguments: BurnArguments): OperationResult = runBlocking {
        BurnSession.arguments = arguments.apply { progressFragment = ProgressDialogFragment() }
        withContext(Dispatchers.IO) { burn() }
    }

    private fun source(file: File) = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(file), "r")

    @Test
    fun burnFormatsWritesRawAndCopiesAnIsosFiles() {
        // Non bootable: the drive is formatted FAT32 in one MBR partition
        var drive = connect()
        var result = start(BurnArguments().apply { formatOnly = true })
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        assertTrue(run("sfdisk", "-d", drive.path).lines().single { "start=" in it }.contains("type=c"))

        // DD mode: the image's bytes, byte for byte
        drive = connect()
        val image = tmp.newFile("disk.img").apply { writeBytes(Random(5).nextBytes(20 shl 20)) }
        result = start(BurnArguments().apply { rawMode = true; imageSource = source(image); imageInfo = BootImageInfo() })
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        assertArrayEquals(image.readBytes(), drive.readBytes().copyOf(20 shl 20))

        // An ISO in speed mode: its files copied onto the formatted drive after the space checks
        drive = connect()
        val files = mapOf("boot/grub/grub.cfg" to "menuentry live {}\n".toByteArray(), "live/data.bin" to Random(6).nextBytes(1_000_000))
        val iso = source(ImageFiles.iso(tmp.newFolder(), files))
        val handle = runBlocking { ArchiveLister(iso).list()!! }
        result = start(BurnArguments().apply { isoImage = handle; imageInfo = BootImageInfo().apply { name = "LIVE" }; copyViaCache = true })
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        val line = run("sfdisk", "-d", drive.path).lines().single { "start=" in it }
        val part = drive.path + "@@" + Regex("start=\\s*(\\d+)").find(line)!!.groupValues[1].toLong() * 512
        val out = tmp.newFolder()
        run("mcopy", "-s", "-n", "-i", part, "::/*", out.path)
        for ((path, data) in files) assertTrue(path, File(out, path).readBytes().contentEquals(data))
        handle.close()
    }
}
