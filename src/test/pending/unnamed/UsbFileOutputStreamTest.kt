package unnamed

import android.net.Uri
import android.os.Looper
import com.torbera.data.Loader
import com.torbera.filesystems.fs.fat.Fat
import java.io.BufferedOutputStream
import java.io.RandomAccessFile
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A file written on the drive's file system through UsbFileOutputStream, buffered as CoroutineTask
 * 20 hands it out. It moves to src/test/java when MainActivity's cycle joins the build.
 */
@RunWith(RobolectricTestRunner::class)
class UsbFileOutputStreamTest {
    @get:Rule val tmp = TemporaryFolder()

    @After
    fun release() = Fat.reset()

    @Test
    fun writesAFileThroughTheBufferedStreamAndDropsWritesAfterClose() = runBlocking {
        Loader.loadNativeLibrary()
        val image = tmp.newFile().apply { RandomAccessFile(this, "rw").use { it.setLength(64L shl 20) } }
        val device = UriRandomAccessSource(RuntimeEnvironment.getApplication(), Uri.fromFile(image))
        val sized = GlobalScope.launch(Dispatchers.IO) { device.recalculateSize() }
        while (sized.isActive) shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Fat.initDevice(device) && Fat.format(FileSystemType.FAT32, 0, "STICK") && Fat.mount())
        assertTrue(Fat.createFile("/setup.bin", 0))

        val data = Random(7).nextBytes(3_000_000)
        val stream = UsbFileOutputStream(Fat.openFile("/setup.bin")!!)
        BufferedOutputStream(stream, 1 shl 20).use { out ->
            out.write(data, 0, 1_000_001)
            out.flush()
            stream.write(data[1_000_001].toInt())
            out.write(data, 1_000_002, data.size - 1_000_002)
        }
        assertTrue(stream.closed)
        stream.write(byteArrayOf(1, 2, 3))

        val back = ByteArray(data.size + 3)
        assertEquals(data.size, Fat.openFile("/setup.bin")!!.pread(0, back))
        assertArrayEquals(data, back.copyOf(data.size))
    }
}
