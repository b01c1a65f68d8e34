/*
 * Drives burn() end to end through BurnSession.arguments, writing onto an image file connected as
 * the drive, and then inspects the result with mtools, sfdisk, dd and the ntfs tools. start stores
 * the arguments with a fresh progress fragment, runs burn() on the IO dispatcher and blocks until
 * it returns. The first test runs a format-only write, a raw write, a cached ISO copy and an NTFS
 * copy in turn, each on a new drive. The second wraps the drive in a BlockDevice whose write waits
 * on a latch, so a cancel can be pressed in the middle of the copy.
 */
package unnamed

import android.net.Uri
import android.os.Looper
import android.view.View
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        installAppNativeLibraries()
        DiskBootSetup.reset()
    }

    /** A 256 MiB image file as the connected drive. */
    private fun connect(): File {
        // connectImage makes the file the drive, and the live-data flag then marks it as
        // connected.
        val file = tmp.newFile().also { connectImage(it, 256L shl 20) }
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
        ImageFiles.fatVolume(drive)

        // DD mode: the image's bytes, byte for byte
        drive = connect()
        val image = tmp.newFile("disk.img").apply { writeBytes(Random(5).nextBytes(20 shl 20)) }
        result = start(BurnArguments().apply { rawMode = true; imageSource = source(image); imageInfo = BootImageInfo() })
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        // Only the first 20 MiB are compared, since the rest of the 256 MiB drive lies past the
        // end of the image.
        assertArrayEquals(image.readBytes(), drive.readBytes().copyOf(20 shl 20))

        // An ISO in speed mode: its files copied onto the formatted drive after the space checks
        drive = connect()
        val files = mapOf("boot/grub/grub.cfg" to "menuentry live {}\n".toByteArray(), "live/data.bin" to Random(6).nextBytes(1_000_000))
        val iso = source(ImageFiles.iso(tmp.newFolder(), files))
        val handle = runBlocking { ArchiveLister(iso).list()!! }
        // The handle stays open after this write, because the NTFS case below copies from it
        // again.
        result = start(BurnArguments().apply { isoImage = handle; imageInfo = BootImageInfo().apply { name = "LIVE" }; copyViaCache = true })
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        val part = ImageFiles.fatVolume(drive)
        val out = tmp.newFolder()
        ImageFiles.run("mcopy", "-s", "-n", "-i", part, "::/*", out.path)
        for ((path, data) in files) assertTrue(path, File(out, path).readBytes().contentEquals(data))

        // The same ISO copied directly with NTFS chosen: one NTFS partition (type 7) with every file
        drive = connect()
        result = start(BurnArguments().apply { isoImage = handle; imageInfo = BootImageInfo(); fileSystemType = FileSystemType.NTFS })
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        // sfdisk -d prints one line per partition containing start=. single requires exactly one
        // such line, and type=7 is the MBR partition id checked for NTFS.
        val line = ImageFiles.run("sfdisk", "-d", drive.path).lines().single { "start=" in it }
        assertTrue(line, line.contains("type=7"))
        val volume = tmp.newFile()
        val (start, size) = Regex("(\\d+), size=\\s*(\\d+)").find(line)!!.destructured
        // Without bs, dd counts skip and count in 512-byte blocks, which match sfdisk's sectors.
        ImageFiles.run("dd", "if=$drive", "of=$volume", "skip=$start", "count=$size")
        // ntfsfix -n checks the extracted volume without writing to it.
        ImageFiles.run("ntfsfix", "-n", volume.path)
        for ((path, data) in files) assertArrayEquals(path, data, ProcessBuilder("ntfscat", volume.path, path).start().inputStream.readBytes())
        handle.close()
    }

    @Test
    fun cancelPressedWhileAFileIsWrittenStopsTheCopy() {
        // The drive holds the first write of a.bin's data until the test has pressed cancel
        val mark = 0x5A.toByte()
        // writing opens once a.bin's data reaches the drive, and release is counted down by the
        // test after cancel has been pressed. Between the two, that write waits.
        val writing = CountDownLatch(1)
        val release = CountDownLatch(1)
        val image = ImageDevice(tmp.newFile(), 256L shl 20)
        val drive = object : BlockDevice {
            override fun isClosed() = false
            override fun getSize() = image.getSize()
            override fun getBlockSize() = 512
            override fun read(length: Int, offset: Long, buffer: ByteArray) = image.read(length, offset, buffer)
            override fun write(length: Int, offset: Long, buffer: ByteArray): Int {
                // A write counts as a.bin's data when its first 512 bytes all equal the mark. Once
                // release is counted down its count is 0, so later writes pass straight through.
                if (release.count > 0 && length >= 512 && (0 until 512).all { buffer[it] == mark }) {
                    writing.countDown()
                    release.await()
                }
                return image.write(length, offset, buffer)
            }
        }
        // The wrapper goes straight into connectionState with its size, in place of connectImage.
        UsbPermissionHelper.connectionState.set(StorageInfoCollector().apply { device = drive; size = 256L shl 20 })
        UsbPermissionHelper.connectedLiveData.value = true
        val files = mapOf("a.bin" to ByteArray(4 shl 20) { mark }, "b.bin" to "after\n".toByteArray())
        val handle = runBlocking { ArchiveLister(source(ImageFiles.iso(tmp.newFolder(), files))).list()!! }
        BurnSession.arguments = BurnArguments().apply {
            isoImage = handle; imageInfo = BootImageInfo().apply { name = "LIVE" }; progressFragment = ProgressDialogFragment()
        }
        // burn() runs in GlobalScope on IO so that this thread stays free to turn the main looper,
        // which the progress panel needs.
        val burning = GlobalScope.async(Dispatchers.IO) { burn() }
        // The progress panel shows the copy with its cancel button, whose listener is ClickListener 2
        val deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5)
        // The loop ends only when a.bin's write is waiting and ProgressState.onDiskReady is set.
        // Until then it turns the main looper, fails if burn() has already finished, and gives up
        // after five minutes.
        while (!writing.await(10, TimeUnit.MILLISECONDS) || ProgressState.onDiskReady == null) {
            assertFalse("the copy ended before a.bin was written", burning.isCompleted)
            assertTrue("no write of a.bin", System.nanoTime() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Cancel is clicked while the write is still held. Counting release down then lets that
        // write finish, so the copy meets the abort at its next block.
        ClickListener(2).onClick(View(RuntimeEnvironment.getApplication()))
        release.countDown()
        val result = runBlocking { burning.await() }
        // The abort stops the copy at a.bin's next block: burn() reports it as a failure with the abort's message
        assertEquals(ResultStatus.FAILED, result.status)
        assertEquals("Operation aborted", result.message)
        val part = ImageFiles.fatVolume(image.file)
        // mtype exits nonzero because b.bin, copied after a.bin, was never written.
        assertTrue(ProcessBuilder("mtype", "-i", part, "::/b.bin").start().waitFor() != 0)
        handle.close()
        // Resets again so the aborted state is not left for the next test.
        DiskBootSetup.reset()
    }
}
