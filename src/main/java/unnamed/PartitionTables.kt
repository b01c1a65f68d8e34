/*
 * Models MBR and GPT partition tables and converts them to and from their on-disk bytes on a
 * BlockDevice2. MBR parsing checks the boot signature, then reads up to four 16-byte entries. A
 * GPT is written through GptTable.write. WriteVerFromRange gives the entry array's CRC, which
 * GptVerifyWriter stores in a header. AndroidGpt02 reads a table back from the primary header,
 * else from the backup. The extension functions at the end adapt BlockDevice2's (length, offset,
 * buffer) calls to byte and block offsets, and the block and region forms report success as a
 * Boolean.
 */
package unnamed

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.UUID
import java.util.zip.CRC32

enum class PartitionStyle { PARTITION_STYLE_MBR, PARTITION_STYLE_GPT, PARTITION_STYLE_RAW }

/** A cylinder/head/sector address of an MBR entry. */
data class Chs(val cylinder: Int, val head: Int, val sector: Int)

fun lbaToChs(lba: Long): Chs = SectorUtils.toChs(lba)

/**
 * Packs the three CHS bytes: head, then the sector's low 6 bits with cylinder bits 8–9 in the top
 * two bits, then the cylinder's low 8 bits; cylinder 1023, head 254, sector 63 gives 0xFE, 0xFF,
 * 0xFF.
 */
fun ByteBuffer.putChs(chs: Chs): ByteBuffer =
    put(chs.head.toByte()).put((chs.sector and 0x3f or (chs.cylinder shr 2 and 0xc0)).toByte()).put(chs.cylinder.toByte())

/** MBR partition type bytes. */
enum class DiskLabelType(val code: Int) {
    EMPTY(0x00), FAT16(0x0e), NTFS(0x07), FAT32(0x0c), LINUXNATIVE(0x83), EFI_GPT(0xee), EFI_SYSTEM(0xef);

    companion object {
        /**
         * A type byte that is not listed reads as EMPTY, so its real value is not kept.
         */
        fun fromCode(code: Int): DiskLabelType = entries.firstOrNull { it.code == code } ?: EMPTY
    }
}
typealias MbrPartitionType = DiskLabelType

/** One 16-byte MBR entry. */
class DiskPartitionSpec(
    val bootId: Byte,
    val startChs: Chs,
    val systemId: DiskLabelType,
    val endChs: Chs,
    val startLba: Long,
    val sectorCount: Long
) {
    /**
     * These getters are second names for the constructor values and hold no state of their own.
     */
    val flags get() = bootId
    val type get() = systemId
    val start get() = startLba
    val firstLba get() = startLba
    val sectors get() = sectorCount

    /** MBR entries hold 32-bit sector numbers. */
    fun validate() {
        // 0xffffffff is the largest unsigned 32-bit sector number; a start of 0 is allowed.
        require(startLba in 0..0xffffffffL) { "start LBA $startLba does not fit an MBR entry" }
        // A count of zero is rejected, and so is a disk of 2^33 sectors, which overflows the
        // field.
        require(sectorCount in 1..0xffffffffL) { "sector count $sectorCount does not fit an MBR entry" }
    }
}
typealias MbrPartitionEntry = DiskPartitionSpec

/** An MBR with up to four entries, written by PartitionTableWriter. */
class CodecHolder(val partitions: List<DiskPartitionSpec>, val version: Int) {
    suspend fun write(device: BlockDevice2, style: PartitionStyle, bootImageInfo: BootImageInfo?) {
        // A null result from PartitionTableWriter.write() is reported as an IOException.
        PartitionTableWriter(device, style, bootImageInfo, this).write()
            ?: throw IOException("MBR was not written correctly")
    }

    companion object {
        @JvmField val listener = Any()
    }
}
typealias MbrPartitionTable = CodecHolder

/** Reads the MBR entries back from the first sector. */
object ByteCodec {
    fun parse(device: BlockDevice2, bytes: ByteArray): CodecHolder? {
        // Buffers shorter than one 512-byte sector, or without 0x55 0xAA at bytes 510–511, give
        // null.
        if (bytes.size < 512 || bytes[510] != 0x55.toByte() || bytes[511] != 0xaa.toByte()) return null
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val partitions = ArrayList<DiskPartitionSpec>()
        for (i in 0 until 4) {
            // The entries start at 446, 462, 478 and 494; the last one ends at 510, just before
            // the signature.
            val base = 446 + i * 16
            val type = bytes[base + 4].toInt() and 0xff
            // Empty slots are skipped, so the list can hold fewer than four entries, and its
            // indices do not match slot numbers.
            if (type == 0) continue
            // Inverse of putChs: the cylinder's bits 8–9 come from the top of the second byte.
            fun chs(at: Int) = Chs(
                (bytes[at + 2].toInt() and 0xff) or (bytes[at + 1].toInt() and 0xc0 shl 2),
                bytes[at].toInt() and 0xff, bytes[at + 1].toInt() and 0x3f
            )
            val entry = DiskPartitionSpec(
                bytes[base], chs(base + 1), DiskLabelType.fromCode(type), chs(base + 5),
                buffer.getInt(base + 8).toLong() and 0xffffffffL, buffer.getInt(base + 12).toLong() and 0xffffffffL
            )
            // An entry that runs past the device rejects the whole table. A start of 2048 with
            // 1000 sectors on a 2500-block device ends at 3048, so the result is null.
            if (entry.startLba + entry.sectorCount > device.blockCount()) return null
            partitions.add(entry)
        }
        return CodecHolder(partitions, 1)
    }
}

enum class GptPartitionType(val uuid: UUID?) {
    UNUSED_ENTRY(null),
    EFI_SYSTEM_PARTITION(UUID.fromString("c12a7328-f81f-11d2-ba4b-00a0c93ec93b")),
    MICROSOFT_BASIC_DATA_PARTITION(UUID.fromString("ebd0a0a2-b9e5-4433-87c0-68b6b72699c7")),
    LINUX_FILESYSTEM_DATA(UUID.fromString("0fc63daf-8483-4772-8e79-3d69d8477de4"));

    val guid get() = uuid

    companion object {
        /**
         * An unknown type GUID reads as UNUSED_ENTRY.
         */
        fun fromUuid(uuid: UUID): GptPartitionType = entries.firstOrNull { it.uuid == uuid } ?: UNUSED_ENTRY
    }
}

class GptEntry(
    val type: GptPartitionType,
    val uuid: UUID,
    val firstLba: Long,
    val lastLba: Long,
    val attributes: Long,
    val name: String
) {
    val id get() = uuid
    val start get() = firstLba
    val sectorCount get() = sectorCount()
    /**
     * The range is inclusive: firstLba 34 and lastLba 34 make one sector.
     */
    fun sectorCount(): Long = lastLba - firstLba + 1
}
typealias GptPartitionEntry = GptEntry

class GptTable(val diskGuid: UUID, val entries: List<GptEntry>) {
    /**
     * Without a disk GUID, a random one is chosen on each construction.
     */
    constructor(entries: List<GptEntry>) : this(UUID.randomUUID(), entries)

    val partitions get() = entries

    /** Writes the protective MBR, both entry arrays and both headers, then reads the table back. */
    suspend fun write(device: BlockDevice2, bootImageInfo: BootImageInfo? = null) =
        gptWriteCoroutine(device, bootImageInfo, this)

    companion object {
        @JvmField val listener = Any()
    }
}
typealias GptPartitionTable = GptTable

object TextCharsets {
    @JvmField val headerCharset: Charset = Charsets.US_ASCII
}

/** Writes the entry array at an LBA; call() gives its CRC. */
class WriteVerFromRange(private val lba: Long, private val device: BlockDevice2, private val table: GptTable) {
    /**
     * A null checksum means the array was not written and is raised as an IOException.
     */
    suspend fun call(): Int = partitionTableChecksum(lba, device, table) ?: throw IOException("Can not write GPT entries")
}

/** Writes a 92-byte GPT header at an LBA, its CRC computed with the CRC field zeroed. */
class GptVerifyWriter(
    private val lba: Long,
    private val device: BlockDevice2,
    private val alternateLba: Long,
    private val firstUsableLba: Long,
    private val lastUsableLba: Long,
    private val table: GptTable,
    private val entriesLba: Long,
    private val entriesCrc: Int
) {
    fun call() {
        // The buffer is one sector long; every byte after the 92-byte header stays zero.
        val header = ByteBuffer.allocate(device.sectorSize()).order(ByteOrder.LITTLE_ENDIAN)
        // Offsets are: signature 0–7, revision 8, header size 12, CRC 16 (zero for now), reserved
        // 20, own LBA 24, alternate LBA 32, usable range 40 and 48, disk GUID 56, entries LBA 72,
        // 128 entries at 80, 128-byte entry size at 84, and the entries CRC at 88.
        header.put("EFI PART".toByteArray(TextCharsets.headerCharset)).putInt(0x10000).putInt(92).putInt(0).putInt(0)
            .putLong(lba).putLong(alternateLba).putLong(firstUsableLba).putLong(lastUsableLba)
            .put(AppContext.uuidToBytes(table.diskGuid)).putLong(entriesLba).putInt(128).putInt(128).putInt(entriesCrc)
        // The CRC must be taken while offset 16 still holds zero, so it is stored only after this
        // step.
        val crc = CRC32().apply { update(header.array(), 0, 92) }.value.toInt()
        header.putInt(16, crc)
        // A short write raises an IOException.
        if (device.writeBytes(lba * device.sectorSize(), header.array()) != header.capacity()) throw IOException("Can not write GPT header")
    }
}

/** Reads the 128-entry array at an LBA; null when its CRC is not the header's. */
fun readPartitionEntries(startLba: Long, device: BlockDevice2, expectedCrc: Int): List<GptEntry>? {
    // The array is 128 entries of 128 bytes each, 16384 bytes in all.
    val bytes = ByteArray(16384)
    // The byte offset is LBA times sector size: LBA 2 with 512-byte sectors is offset 1024.
    if (device.read(startLba * device.sectorSize(), bytes, bytes.size) != bytes.size) return null
    // The CRC covers all 16384 bytes, empty entries included.
    if (CRC32().apply { update(bytes) }.value.toInt() != expectedCrc) return null
    val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    val entries = ArrayList<GptEntry>()
    for (i in 0 until 128) {
        // Each entry holds the type GUID at 0–15, the unique GUID at 16–31, first LBA at 32, last
        // LBA at 40, attributes at 48 and a 72-byte name at 56.
        val base = i * 128
        val typeBytes = bytes.copyOfRange(base, base + 16)
        // An all-zero type GUID marks an unused entry.
        if (typeBytes.all { it == 0.toByte() }) continue
        val name = String(bytes, base + 56, 72, CharsetHolder.secondary).trimEnd('\u0000')
        entries.add(
            GptEntry(
                GptPartitionType.fromUuid(AppContext.uuidFromBytes(typeBytes)),
                AppContext.uuidFromBytes(bytes.copyOfRange(base + 16, base + 32)),
                buffer.getLong(base + 32), buffer.getLong(base + 40), buffer.getLong(base + 48), name
            )
        )
    }
    return entries
}

/** Reads the GPT back: the primary header at LBA 1, else the backup at the last LBA. */
class AndroidGpt02 {
    /**
     * If the primary header at LBA 1 gives null, the backup at sectorCount() − 1 is tried.
     */
    suspend fun parse(device: BlockDevice2): GptTable? =
        readGptHeader(device, 1L, ChunkState(0)) ?: readGptHeader(device, device.sectorCount() - 1L, ChunkState(0))
}

/** The byte-offset reads and writes that the partition table code calls on any block device. */
fun BlockDevice2.blockCount(): Long = getBlockCount()

fun BlockDevice2.sectorSize(): Int = getBlockSize()

fun BlockDevice2.read(offset: Long, buffer: ByteArray, length: Int): Int = read(length, offset, buffer)

fun BlockDevice2.readBytes(offset: Long, buffer: ByteArray, off: Int, len: Int): Int {
    // With off 0 the read goes straight into the buffer; otherwise it goes through a scratch
    // array, and only a positive count is copied in at off.
    if (off == 0) return read(len, offset, buffer)
    val part = ByteArray(len)
    return read(len, offset, part).also { if (it > 0) part.copyInto(buffer, off, 0, it) }
}

/**
 * The whole array is always written, and the device's count is returned.
 */
fun BlockDevice2.writeBytes(offset: Long, data: ByteArray): Int = write(data.size, offset, data)

fun BlockDevice2.write(offset: Long, data: ByteArray): Int = writeBytes(offset, data)

/** The block-addressed forms: length bytes at block * blockSize, true when all of them moved. */
fun BlockDevice2.readBlocks(block: Long, buffer: ByteArray, off: Int, length: Int) = readBytes(block * blockSize(), buffer, off, length) == length

/**
 * True only when the count returned equals length; the byte offset is block times blockSize().
 */
fun BlockDevice2.writeBlocks(block: Long, buffer: ByteArray, off: Int, length: Int) = write(block * blockSize(), buffer, off, length) == length

/** The byte-addressed forms of a region's reads and writes, true when all count bytes moved. */
fun BlockDevice2.readAsync(offset: Long, buffer: ByteArray, off: Int, count: Int) = readBytes(offset, buffer, off, count) == count

fun BlockDevice2.writeAsync(offset: Long, buffer: ByteArray, off: Int, count: Int) = write(offset, buffer, off, count) == count
