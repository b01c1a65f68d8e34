package unnamed

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.util.zip.DeflaterOutputStream
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DmgToImgFlowTest {
    @get:Rule val folder = TemporaryFolder()

    private fun convert(file: File): Pair<List<ConversionEvent>, ByteArray> {
        val output = ByteArrayOutputStream()
        val events = RandomAccessFile(file, "r").use { runBlocking { DmgToImgFlow(it, output).convert().toList() } }
        return events to output.toByteArray()
    }

    @Test
    fun zlibZeroRawAndAdcRunsGiveBackTheDiskImage() {
        val first = ByteArray(64 * 512) { (it / 7 % 251).toByte() }
        val raw = ByteArray(8 * 512) { (it * 31 % 256).toByte() }
        val zlib = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(first) } }.toByteArray()
        // ADC: a literal run of 4 bytes, then three-byte codes that copy 67 and 39 bytes from 4 back
        val copy67 = byteArrayOf(0x7f, 0, 3)
        val adcRun = byteArrayOf(0x83.toByte(), 1, 2, 3, 4) + (1..7).fold(ByteArray(0)) { a, _ -> a + copy67 } + byteArrayOf(0x63, 0, 3)
        val adcPlain = ByteArray(512) { (it % 4 + 1).toByte() }
        val file = ImageFiles.dmg(
            listOf(
                ImageFiles.Chunk(0x80000005, 64, zlib),
                ImageFiles.Chunk(0, 16, ByteArray(0)),
                ImageFiles.Chunk(1, 8, raw),
                ImageFiles.Chunk(0x80000004, 1, adcRun)
            ), folder.newFile("image.dmg")
        )
        val (events, image) = convert(file)
        assertTrue(events.last() is ConversionDone)
        assertEquals(4, events.count { it is ProgressEvent })
        assertEquals(1.0, (events.last { it is ProgressEvent } as ProgressEvent).fraction, 1e-9)
        assertArrayEquals(first + ByteArray(16 * 512) + raw + adcPlain, image)
    }

    @Test
    fun aFileWithoutKolyTrailerIsReportedAsInvalidSignature() {
        val file = folder.newFile("plain.img").apply { writeBytes(ByteArray(4096)) }
        val (events, image) = convert(file)
        assertEquals(ErrorCode.INVALID_SIGNATURE, (events.single() as ConversionError).code)
        assertEquals(0, image.size)
    }
}
