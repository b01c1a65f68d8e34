package unnamed

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64

/** Images made for the image tests with Debian's tools, or written here by their formats. */
object ImageFiles {
    /** Runs the tool and gives its output; it must succeed. */
    fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
        return output
    }

    /** The drive image's only partition, FAT32 (type c) and bootable if asked, as an mtools image reference. */
    fun fatVolume(drive: File, bootable: Boolean = false): String {
        val line = run("sfdisk", "-d", drive.path).lines().single { "start=" in it }
        check(line.contains("type=c") && (!bootable || line.contains("bootable"))) { line }
        return drive.path + "@@" + Regex("start=\\s*(\\d+)").find(line)!!.groupValues[1].toLong() * 512
    }

    private fun tree(dir: File, files: Map<String, ByteArray>): File {
        for ((path, data) in files) File(dir, path).apply { parentFile.mkdirs(); writeBytes(data) }
        return dir
    }

    /**
     * An ISO 9660 image of the files and of files of zeros (sizes by path), under the volume
     * label; with bootImage it gets an El Torito entry for that file. Its zeros stay holes on disk.
     */
    fun iso(dir: File, files: Map<String, ByteArray>, bootImage: String? = null, label: String = "TESTISO",
            name: String = "image.iso", zeros: Map<String, Long> = emptyMap()): File {
        val out = File(dir, name)
        val boot = if (bootImage == null) emptyArray() else
            arrayOf("-b", bootImage, "-c", "boot.cat", "-no-emul-boot", "-boot-load-size", "4")
        val tree = tree(File(dir, "iso-tree"), files)
        for ((path, size) in zeros) RandomAccessFile(File(tree, path).apply { parentFile.mkdirs() }, "rw").use { it.setLength(size) }
        run("bash", "-c", "set -o pipefail; xorriso -as mkisofs \"$@\" -o - | dd of=\"$0\" bs=1M iflag=fullblock conv=sparse status=none",
            out.path, "-quiet", "-iso-level", "3", "-R", "-J", "-V", label, *boot, tree.path)
        return out
    }

    /** An image of the files with UDF tables beside the ISO 9660 ones (genisoimage -udf). */
    fun udf(dir: File, files: Map<String, ByteArray>): File {
        val out = File(dir, "image.udf")
        run("genisoimage", "-quiet", "-udf", "-no-iso-translate", "-V", "TESTUDF", "-o", out.path,
            tree(File(dir, "udf-tree"), files).path)
        return out
    }

    /**
     * The image as ZSO: a 24-byte header ("ZISO", header size, uncompressed size, block size,
     * version, index shift), the block index, then the blocks. All-zero blocks are LZ4-compressed
     * (one literal and one long match), the others stored with the index's high bit set.
     */
    fun zso(image: File, out: File, blockSize: Int = 2048): File {
        val data = image.readBytes()
        val blocks = (data.size + blockSize - 1) / blockSize
        val header = ByteBuffer.allocate(24 + 4 * (blocks + 1)).order(ByteOrder.LITTLE_ENDIAN)
        header.putInt(0x4F53495A).putInt(24).putLong(data.size.toLong()).putInt(blockSize).put(1).put(0).putShort(0)
        val body = ByteArrayOutputStream()
        var offset = header.capacity()
        for (b in 0 until blocks) {
            val block = data.copyOfRange(b * blockSize, minOf(data.size, (b + 1) * blockSize))
            val encoded = if (block.size == blockSize && block.all { it == 0.toByte() }) {
                var rest = blockSize - 1 - 4 - 15
                ByteArrayOutputStream().apply {
                    write(0x1F); write(0); write(1); write(0)
                    while (rest >= 255) { write(255); rest -= 255 }
                    write(rest)
                }.toByteArray()
            } else block
            header.putInt(if (encoded === block) offset or Int.MIN_VALUE else offset)
            body.write(encoded)
            offset += encoded.size
        }
        header.putInt(offset)
        out.writeBytes(header.array() + body.toByteArray())
        return out
    }

    /** A chunk of a UDIF image: its type (0x80000005 zlib, 0x80000004 ADC, 1 raw, 0 zeros), its sectors and its data. */
    class Chunk(val type: Long, val sectors: Long, val data: ByteArray)

    /** A UDIF image of the chunks: their data, an XML plist with one blkx table, then the koly trailer. */
    fun dmg(chunks: List<Chunk>, file: File): File {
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
        return file.apply { writeBytes(out.toByteArray()) }
    }
}
