package unnamed

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Images made for the image tests with Debian's tools, or written here by their formats. */
object ImageFiles {
    private fun run(vararg command: String) {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
    }

    private fun tree(dir: File, files: Map<String, ByteArray>): File {
        for ((path, data) in files) File(dir, path).apply { parentFile.mkdirs(); writeBytes(data) }
        return dir
    }

    /** An ISO 9660 image of the files; with bootImage it gets an El Torito entry for that file. */
    fun iso(dir: File, files: Map<String, ByteArray>, bootImage: String? = null): File {
        val out = File(dir, "image.iso")
        val boot = if (bootImage == null) emptyArray() else
            arrayOf("-b", bootImage, "-c", "boot.cat", "-no-emul-boot", "-boot-load-size", "4")
        run("xorriso", "-as", "mkisofs", "-quiet", "-R", "-J", "-V", "TESTISO", *boot, "-o", out.path,
            tree(File(dir, "iso-tree"), files).path)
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
}
