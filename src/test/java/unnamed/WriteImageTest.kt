package unnamed

import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.util.Base64
import java.util.zip.DeflaterOutputStream
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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

    /** A UDIF image of the disk: one zlib chunk a MiB, then the plist with its blkx table and the koly trailer. */
    private fun dmg(disk: ByteArray): File {
        val out = ByteArrayOutputStream()
        val table = ByteArrayOutputStream()
        val mib = 1 shl 20
        val chunks = disk.size / mib
        DataOutputStream(table).apply {
            writeInt(0x6d697368); writeInt(1); writeLong(0); writeLong(disk.size / 512L)
            writeLong(0); writeInt(0); writeInt(0); write(ByteArray(24 + 136)); writeInt(chunks + 1)
            for (i in 0 until chunks) {
                val data = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(disk, i * mib, mib) } }.toByteArray()
                writeInt(0x80000005.toInt()); writeInt(0); writeLong(i * 2048L); writeLong(2048)
                writeLong(out.size().toLong()); writeLong(data.size.toLong())
                out.write(data)
            }
            writeInt(-1); writeInt(0); writeLong(chunks * 2048L); writeLong(0); writeLong(out.size().toLong()); writeLong(0)
        }
        val dataLength = out.size().toLong()
        val xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>resource-fork</key><dict>" +
            "<key>blkx</key><array>\n<dict><key>Name</key><string>disk image</string><key>Data</key><data>" +
            Base64.getEncoder().encodeToString(table.toByteArray()) + "</data></dict>\n</array></dict></dict></plist>\n").toByteArray()
        val xmlOffset = out.size().toLong()
        out.write(xml)
        DataOutputStream(out).apply {
            writeInt(0x6b6f6c79); writeInt(4); writeInt(512); writeInt(1); writeLong(0); writeLong(0); writeLong(dataLength)
            writeLong(0); writeLong(0); writeInt(1); writeInt(1); write(ByteArray(16 + 136))
            writeLong(xmlOffset); writeLong(xml.size.toLong()); write(ByteArray(512 - 232))
        }
        return tmp.newFile("image.dmg").apply { writeBytes(out.toByteArray()) }
    }

    private fun source(file: File) = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(file), "r")

    @Test
    fun aDmgIsWrittenToTheDriveAsItsDiskImage() {
        val disk = ByteArray(20 shl 20).also { Random(3).nextBytes(it) }
        disk.fill(0, 5 shl 20, 9 shl 20)
        val image = dmg(disk)

        val drive = ImageDevice(tmp.newFile(), 32L shl 20)
        BlockDeviceReader(null, drive)
        val reports = ArrayList<Map<String, Any?>>()
        val result = runBlocking { runDmgConversion(source(image)) { reports.add(it) } }
        assertEquals(result.message, ResultStatus.SUCCESS, result.status)
        val written = ByteArray(disk.size).also { drive.read(it.size, 0L, it) }
        assertArrayEquals(disk, written)
        assertTrue(reports.isNotEmpty() && reports.all { it["title"] == RuntimeEnvironment.getApplication().getString(R.string.writing) })

        // Cancelled at its first progress report, the write stops there
        val other = ImageDevice(tmp.newFile(), 32L shl 20)
        BlockDeviceReader(null, other)
        val cancelled = runBlocking { runDmgConversion(source(image)) { DiskBootSetup.isRunning = true } }
        assertEquals(ResultStatus.CANCELED, cancelled.status)
        val tail = ByteArray(1 shl 20).also { other.read(it.size, 19L shl 20, it) }
        assertTrue(tail.all { it == 0.toByte() })
    }
}
