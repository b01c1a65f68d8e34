package unnamed

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.util.Base64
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

    private class Chunk(val type: Long, val sectors: Long, val data: ByteArray)

    /** A UDIF image: the chunks' data, an XML plist with one blkx table, then the koly trailer. */
    private fun dmg(chunks: List<Chunk>): File {
        val out = ByteArrayOutputStream()
        val table = ByteArrayOutputStream()
        DataOutputStream(table).apply {
            writeInt(0x6d697368); writeInt(1); writeLong(0); writeLong(chunks.sumOf { it.sectors })
            writeLong(0); writeInt(0); writeInt(0); write(ByteArray(24 + 136)); writeInt(chunks.size + 1)
            var sector = 0L
            for (chunk in chunks) {
                writeInt(chunk.type.toInt()); writeInt(0); writeLong(sector); writeLong(chunk.sectors)
                writeLong(out.size().toLong()); writeLong(chunk.data.size.toLong())
                out.write(chunk.data)
                sector += chunk.sectors
            }
            writeInt(-1); writeInt(0); writeLong(sector); writeLong(0); writeLong(out.size().toLong()); writeLong(0)
        }
        val dataLength = out.size().toLong()
        val xml = """<?xml version="1.0" encoding="UTF-8"?>
<plist version="1.0"><dict><key>resource-fork</key><dict><key>blkx</key><array>
<dict><key>Name</key><string>disk image</string><key>Data</key><data>${Base64.getEncoder().encodeToString(table.toByteArray())}</data></dict>
</array></dict></dict></plist>
""".toByteArray()
        val xmlOffset = out.size().toLong()
        out.write(xml)
        DataOutputStream(out).apply {
            writeInt(0x6b6f6c79); writeInt(4); writeInt(512); writeInt(1); writeLong(0); writeLong(0); writeLong(dataLength)
            writeLong(0); writeLong(0); writeInt(1); writeInt(1); write(ByteArray(16 + 136))
            writeLong(xmlOffset); writeLong(xml.size.toLong()); write(ByteArray(512 - 232))
        }
        return folder.newFile("image.dmg").apply { writeBytes(out.toByteArray()) }
    }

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
        val file = dmg(
            listOf(
                Chunk(0x80000005, 64, zlib),
                Chunk(0, 16, ByteArray(0)),
                Chunk(1, 8, raw),
                Chunk(0x80000004, 1, adcRun)
            )
        )
        val (events, image) = convert(file)
        assertTrue(events.last() is ConversionDone)
        assertEquals(4, events.count { it is ProgressEvent })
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
