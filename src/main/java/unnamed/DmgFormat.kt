/*
 * Reads the structures of a UDIF disk image and decodes its chunks. readKolyHeader takes the
 * offsets of the data and resource forks and of the XML property list from the trailer.
 * ResourceFork reads that XML through parsePlist, and chunk(index) yields the Data bytes of one
 * blkx entry. readBlockGroup parses a mish table from a stream into chunk descriptors.
 * BoundedFileInputStream, AdcInputStream and BlockDecompressor read or expand a chunk's bytes, and
 * most format failures surface as DmgException with an ErrorCode.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.util.Base64
import javax.xml.XMLConstants
import javax.xml.parsers.DocumentBuilderFactory
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream
import org.w3c.dom.Element

/** What DmgToImgFlow reports while it turns a UDIF disk image (.dmg) into a raw image. */
sealed interface ConversionEvent

class ProgressEvent(val fraction: Double) : ConversionEvent

object ConversionDone : ConversionEvent

class ConversionError(val code: ErrorCode, cause: Throwable) : ConversionEvent {
    val exception: Throwable = cause
}

enum class ErrorCode { INVALID_SIGNATURE, INVALID_FORMAT, UNSUPPORTED_BLOCK, UNKNOWN }

open class DmgException(val code: ErrorCode) : Exception(code.name)

class UnsupportedBlockException : DmgException(ErrorCode.UNSUPPORTED_BLOCK)

/** Chunk types of a blkx table, in the order whose ordinals DmgToImgFlow.writeBlock switches on. */
enum class DmgType(val code: Long) {
    /**
     * Keep this order: writeBlock switches on the ordinals, so reordering or inserting entries
     * changes which branch each type takes.
     */
    ZERO_FILL(0x00000000),
    RAW(0x00000001),
    IGNORE(0x00000002),
    BZIP2(0x80000006),
    UDZLO(0x80000005),
    ADC(0x80000004),
    COMMENT(0x7ffffffe),
    TERMINATOR(0xffffffff),
    LZFSE(0x80000007),
    LZMA(0x80000008);

    companion object {
        /**
         * A code with no matching entry throws UnsupportedBlockException, so one unknown chunk
         * type fails the whole table it appears in.
         */
        fun fromCode(code: Long): DmgType =
            entries.firstOrNull { it.code == code } ?: throw UnsupportedBlockException()
    }
}

class BlockDescriptor(val type: DmgType, val sectors: Long, val compressedOffset: Long, val length: Long)

class BlockGroup(val descriptors: List<BlockDescriptor>)

/** The 512-byte "koly" trailer of a UDIF image. */
class KolyHeader(
    val dataOffset: Long,
    val resourceForkOffset: Long,
    val resourceForkLength: Long,
    val xmlOffset: Long,
    val xmlLength: Long
)

/** Reads a koly trailer at the file's position; a block without the signature is INVALID_SIGNATURE. */
fun readKolyHeader(file: RandomAccessFile): KolyHeader {
    /**
     * The caller must seek to the trailer first. readFully throws EOFException when fewer than 512
     * bytes remain.
     */
    val block = ByteArray(512)
    file.readFully(block)
    val input = DataInputStream(ByteArrayInputStream(block))
    if (input.readInt() != 0x6b6f6c79) throw DmgException(ErrorCode.INVALID_SIGNATURE)
    input.skipBytes(20)
    val dataOffset = input.readLong()
    input.skipBytes(8)
    val rsrcOffset = input.readLong()
    val rsrcLength = input.readLong()
    input.skipBytes(8 + 16 + 136)
    /**
     * The values sit at fixed byte positions in the block: the data fork offset at 24, the
     * resource fork offset and length at 40 and 48, and the XML offset and length at 216 and 224.
     * All are big-endian, and the arguments are evaluated left to right.
     */
    return KolyHeader(dataOffset, rsrcOffset, rsrcLength, input.readLong(), input.readLong())
}

/** Reads one "mish" block table: its header, then 40-byte chunk entries. */
fun readBlockGroup(input: DataInputStream): BlockGroup {
    if (input.readInt() != 0x6d697368) throw DmgException(ErrorCode.INVALID_FORMAT)
    input.skipBytes(4 + 8 + 8 + 8 + 4 + 4 + 24 + 136)
    // The count sits at byte 200 of the table, after 4 signature bytes and 196 skipped header
    // bytes.
    val count = input.readInt()
    val descriptors = ArrayList<BlockDescriptor>(count)
    repeat(count) {
        // readInt sign-extends, so the mask restores the unsigned value. For example, 0x80000006
        // reads as a negative Int, becomes 0xFFFFFFFF80000006 as a Long, and becomes 0x80000006
        // again after masking, which matches BZIP2.
        val type = DmgType.fromCode(input.readInt().toLong() and 0xffffffffL)
        // Each entry is 40 bytes: a 4-byte type, 12 skipped bytes, then the sector count,
        // compressed offset and compressed length as 8-byte values.
        input.skipBytes(4 + 8)
        val sectors = input.readLong()
        val offset = input.readLong()
        descriptors.add(BlockDescriptor(type, sectors, offset, input.readLong()))
    }
    return BlockGroup(descriptors)
}

object IsoCharsets {
    @JvmField val ISO_8859_1: Charset = Charsets.ISO_8859_1
}

class PlistDict(val entries: Map<String, Any?>) {
    operator fun get(key: String): Any? = entries[key]
}

/** Parses an XML property list; dicts become PlistDict, arrays lists, data byte arrays. */
fun parsePlist(text: String): PlistDict {
    val factory = DocumentBuilderFactory.newInstance()
    // Android's parser supports none of these settings and throws on each of them.
    try {
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true)
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        factory.isXIncludeAware = false
    } catch (e: Exception) {
    }
    factory.isExpandEntityReferences = false
    // ISO-8859-1 maps each char back to a single byte, which undoes ResourceFork's decoding
    // exactly.
    val document = factory.newDocumentBuilder().parse(ByteArrayInputStream(text.trim().toByteArray(Charsets.ISO_8859_1)))
    // The first element under the root element is the top-level value, and anything other than a
    // dict is INVALID_FORMAT.
    val root = childElements(document.documentElement).firstOrNull() ?: throw DmgException(ErrorCode.INVALID_FORMAT)
    return plistValue(root) as? PlistDict ?: throw DmgException(ErrorCode.INVALID_FORMAT)
}

private fun childElements(element: Element): List<Element> {
    val nodes = element.childNodes
    return (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }
}

private fun plistValue(element: Element): Any? = when (element.tagName) {
    "dict" -> {
        val children = childElements(element)
        val map = LinkedHashMap<String, Any?>()
        // Children alternate key then value, so <key>blkx</key><array/> maps blkx to an empty
        // list. An odd trailing child is ignored, and an empty dict iterates the empty range 0
        // until -1.
        for (i in 0 until children.size - 1 step 2) map[children[i].textContent] = plistValue(children[i + 1])
        PlistDict(map)
    }
    "array" -> childElements(element).map { plistValue(it) }
    "data" -> Base64.getMimeDecoder().decode(element.textContent.trim())
    "integer" -> element.textContent.trim().toLong()
    "true" -> true
    "false" -> false
    else -> element.textContent
}

/** The resource-fork dictionary of the XML property list that starts at [offset]. */
class ResourceFork(private val file: RandomAccessFile, offset: Long) {
    class Chunk(val data: ByteArray?)

    val entries: Map<String, Any?>

    init {
        file.seek(offset)
        val text = StringBuilder()
        val buffer = ByteArray(65536)
        /**
         * Reads 64 KiB at a time until the closing tag appears or the file ends. ISO-8859-1 turns
         * each byte into exactly one char, so indices in text are byte counts from the offset.
         */
        while (!text.contains("</plist>")) {
            val read = file.read(buffer)
            if (read <= 0) break
            text.append(String(buffer, 0, read, Charsets.ISO_8859_1))
        }
        /**
         * Adding 8 keeps the 8-character closing tag and drops any bytes read past it.
         */
        val end = text.indexOf("</plist>")
        if (end < 0) throw DmgException(ErrorCode.INVALID_FORMAT)
        /**
         * A plist without a resource-fork dict yields an empty map, which isValid reports as
         * false.
         */
        entries = (parsePlist(text.substring(0, end + 8))["resource-fork"] as? PlistDict)?.entries ?: emptyMap()
    }

    fun chunk(index: Int): Chunk? =
        ((entries["blkx"] as? List<*>)?.getOrNull(index) as? PlistDict)?.let { Chunk(it["Data"] as? ByteArray) }

    fun close() = Unit

    companion object {
        @JvmStatic fun isValid(fork: ResourceFork): Boolean = fork.entries["blkx"] is List<*>
    }
}

/** Reads at most [length] bytes from the file's current position on. */
class BoundedFileInputStream(private val file: RandomAccessFile, length: Long) : InputStream() {
    private var remaining = length

    override fun read(): Int {
        if (remaining <= 0) return -1
        val value = file.read()
        if (value >= 0) remaining--
        return value
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (remaining <= 0) return -1
        // Each read is capped at the bytes left, so the given length bounds reading even when the
        // file goes on. The count drops only by the bytes actually read.
        val read = file.read(b, off, minOf(len.toLong(), remaining).toInt())
        if (read > 0) remaining -= read
        return read
    }
}

/** Apple Data Compression: literal runs and back references into the last 64 KiB written. */
class AdcInputStream(private val input: InputStream) : InputStream() {
    private val window = ByteArray(65536)
    private var position = 0L
    private val pending = ArrayDeque<Byte>()

    /**
     * Every byte after a head byte must exist, so running out mid-token is an IOException. End of
     * input at a head byte is a normal end.
     */
    private fun next(): Int = input.read().also { if (it < 0) throw IOException("ADC stream ends early") }

    private fun put(value: Byte) {
        // The window is a ring indexed by position's low 16 bits, so it holds the last 65536 bytes
        // produced.
        window[(position and 0xffff).toInt()] = value
        position++
        pending.addLast(value)
    }

    private fun fill(): Boolean {
        val head = input.read()
        if (head < 0) return false
        if (head and 0x80 != 0) {
            // A set high bit means a literal run of (head and 0x7f) + 1 bytes, so 0x83 copies the
            // next 4 input bytes.
            repeat((head and 0x7f) + 1) { put(next().toByte()) }
            return true
        }
        val length: Int
        val distance: Int
        if (head and 0x40 != 0) {
            // A set 0x40 bit means a three-byte token with a length of 4 to 67 and a 16-bit
            // big-endian distance.
            length = (head and 0x3f) + 4
            distance = (next() shl 8) or next()
        } else {
            // Otherwise the token has two bytes: bits 2 to 5 give a length of 3 to 18, and the low
            // two bits with the next byte give a 10-bit distance. Head 0x0C followed by 0 gives
            // length 6 and distance 0.
            length = ((head and 0x3f) shr 2) + 3
            distance = ((head and 0x03) shl 8) or next()
        }
        // Copies from distance + 1 bytes back one byte at a time, so a reference may overlap its
        // own output. Distance 0 repeats the last byte length times.
        repeat(length) { put(window[((position - distance - 1) and 0xffff).toInt()]) }
        return true
    }

    override fun read(): Int {
        // Each token is decoded whole into pending, and a new one is decoded only when pending is
        // empty.
        if (pending.isEmpty() && !fill()) return -1
        return pending.removeFirst().toInt() and 0xff
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        var count = 0
        while (count < len) {
            if (pending.isEmpty() && !fill()) break
            b[off + count++] = pending.removeFirst()
        }
        // Returns -1 only when no byte could be delivered; a partial fill returns its count.
        return if (count == 0) -1 else count
    }
}

/** Decompresses a whole bzip2 chunk into [output]; returns the bytes written, 0 on failure. */
object BlockDecompressor {
    /**
     * Stops when output is full or the stream ends, so the result never exceeds output.size. Only
     * IOException maps to 0, and use closes the stream in both cases.
     */
    fun decompressBlock(input: ByteArray, output: ByteArray): Int = try {
        BZip2CompressorInputStream(ByteArrayInputStream(input)).use { stream ->
            var total = 0
            while (total < output.size) {
                val read = stream.read(output, total, output.size - total)
                if (read <= 0) break
                total += read
            }
            total
        }
    } catch (_: IOException) {
        0
    }
}
