/*
 * Converts a disk image read through a RandomAccessFile into a raw image written to an
 * OutputStream, reporting the work as a cold Flow of events that does nothing until collected. The
 * steps are: read the trailer header, load the block groups from a property list or a resource
 * fork, then write every descriptor in order through writeBlock. Each step moves the shared file
 * position with seek, so the steps must run one after another. DmgException and
 * IllegalStateException become ConversionError events, while other exceptions reach the collector.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.util.zip.InflaterInputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Both the file and the stream are used without being closed here. Collecting convert twice reads
 * the header again and appends a second copy of the output to the stream.
 */
class DmgToImgFlow(
    private val file: RandomAccessFile,
    private val stream: OutputStream
) {

    fun convert(): Flow<ConversionEvent> = flow {
        try {
            val header = readHeader()
            val runs = loadRuns(header)
            if (runs.isEmpty())
                throw DmgException(ErrorCode.INVALID_FORMAT)

            val buffer = ByteArray(4096)
            // Counts only the descriptors before the first one with ordinal 7 in each group,
            // because the loop stops there. A group of [A, B, ordinal 7, C] adds 2, so the last
            // progress event is 1.0.
            val totalRuns = runs.sumOf { group -> group.descriptors.takeWhile { it.type.ordinal != 7 }.size }
            var processedRuns = 0

            // Every block in a group is read relative to this one base offset.
            var dataOffset = header.dataOffset

            for ((groupIndex, group) in runs.withIndex()) {
                // The data offset only moves on once a whole group has been written
                var nextOffset = dataOffset
                for (run in group.descriptors) {
                    // The base offset is only recomputed for groups before the last one.
                    if (groupIndex != runs.size - 1) {
                        // For non-UDZLO runs, this is computed before the ordinal 7 check, so the
                        // terminating descriptor sets the next base. With dataOffset 1000, a
                        // terminator with compressedOffset 200 and length 0 gives 1200.
                        nextOffset = when (run.type) {
                            DmgType.UDZLO ->
                                if (run.compressedOffset == 0L &&
                                    runs[groupIndex + 1].descriptors[0].compressedOffset == 0L
                                ) {
                                    nextOffset
                                } else {
                                    header.dataOffset
                                }
                            else -> dataOffset + run.compressedOffset + run.length
                        }
                    }

                    // This block type ends the group and is not counted as progress
                    if (run.type.ordinal == 7) break

                    writeBlock(run = run, offset = dataOffset, buffer = buffer)

                    processedRuns++
                    emit(ProgressEvent(processedRuns.toDouble() / totalRuns))
                }
                dataOffset = nextOffset
            }

            // The stream is flushed before ConversionDone so the collector sees finished output.
            stream.flush()
            emit(ConversionDone)
        } catch (exception: DmgException) {
            emit(ConversionError(code = exception.code, cause = exception))
        } catch (exception: IllegalStateException) {
            // This also covers the error() call in writeBlock for an unexpected type in the stream
            // branch.
            emit(ConversionError(code = ErrorCode.UNKNOWN, cause = exception))
        }
    }

    private fun readHeader(): KolyHeader {
        val fileLength = file.length()
        // The header is first looked for in the last 512 bytes of the file.
        file.seek(fileLength - 512)

        return try {
            readKolyHeader(file)
        } catch (exception: DmgException) {
            // Only a bad signature triggers the second attempt at offset 0. If that attempt fails,
            // its exception propagates.
            if (exception.code == ErrorCode.INVALID_SIGNATURE) {
                file.seek(0L)
                readKolyHeader(file)
            } else {
                throw exception
            }
        }
    }

    private fun loadRuns(header: KolyHeader): List<BlockGroup> {
        if (header.resourceForkOffset != 0L && header.resourceForkLength != 0L) {
            file.seek(header.resourceForkOffset)

            val buffer = ByteArray(header.resourceForkLength.toInt())
            file.read(buffer)

            // ISO-8859-1 maps each byte to exactly one char, so the text keeps the raw bytes.
            val plist = parsePlist(String(buffer, IsoCharsets.ISO_8859_1))
            // A missing key or a value of another type makes this cast throw, and convert does not
            // catch that.
            val resourceFork = plist["resource-fork"] as PlistDict

            @Suppress("UNCHECKED_CAST")
            val blkx = resourceFork.entries["blkx"] as List<PlistDict>

            // Each blkx entry's Data bytes become one BlockGroup, in list order.
            return blkx.map { element ->
                val payload = element.entries["Data"] as ByteArray
                readBlockGroup(input = DataInputStream(
                    ByteArrayInputStream(
                        payload
                    )
                )
                )
            }
        }

        if (header.xmlOffset != 0L && header.xmlLength != 0L) {
            // Any failure while opening or validating the fork becomes null, which then turns into
            // INVALID_FORMAT.
            val fork: ResourceFork? = try {
                val candidate = ResourceFork(
                    file,
                    header.xmlOffset
                )

                if (!ResourceFork.isValid(
                        candidate,
                    )
                ) {
                    candidate.close()
                    null
                } else {
                    candidate
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                null
            }

            if (fork == null) {
                throw DmgException(ErrorCode.INVALID_FORMAT)
            }

            @Suppress("UNCHECKED_CAST")
            val count = (fork.entries["blkx"] as List<Any?>?)?.size ?: 0
            val result = ArrayList<BlockGroup>(count)

            for (index in 0 until count) {
                // A missing chunk or missing chunk data rejects the whole image.
                val ch = fork.chunk(index) ?: throw DmgException(ErrorCode.INVALID_FORMAT)
                val payload = ch.data ?: throw DmgException(ErrorCode.INVALID_FORMAT)
                result.add(
                    readBlockGroup(
                        input = DataInputStream(
                            ByteArrayInputStream(payload)
                        )
                    )
                )
            }

            return result
        }

        // Reached when the header gives neither a resource fork location nor an XML location.
        throw DmgException(ErrorCode.INVALID_FORMAT)
    }

    private fun writeBlock(run: BlockDescriptor, offset: Long, buffer: ByteArray) {
        // Block kinds are selected by enum ordinal, not by constant name.
        when (run.type.ordinal) {
            // Zero-filled sectors
            0, 2 -> {
                // Writes sectors × 512 zero bytes in chunks of at most 4096, for example 9 sectors
                // gives 4096 and then 512. No file read or seek happens here.
                var remaining = run.sectors * 512
                val zeros = ByteArray(4096)
                while (remaining > 0) {
                    val writeCount = minOf(remaining, zeros.size.toLong()).toInt()
                    stream.write(zeros, 0, writeCount)
                    remaining -= writeCount
                }
            }

            // Uncompressed data copied as is
            1 -> {
                // Copies run.length bytes, not sectors × 512.
                file.seek(offset + run.compressedOffset)
                var remaining = run.length
                while (remaining > 0) {
                    val chunkSize = minOf(remaining, buffer.size.toLong()).toInt()
                    val chunk = ByteArray(chunkSize)
                    val read = file.read(chunk, 0, chunkSize)
                    // At end of file the copy stops early, and the output is shorter.
                    if (read <= 0) break
                    stream.write(chunk, 0, read)
                    remaining -= read
                }
            }

            // Whole block decompressed in memory
            3 -> {
                val compressed = ByteArray(run.length.toInt())
                file.seek(offset + run.compressedOffset)
                file.read(compressed)

                // The output buffer holds one full run, but only the number of bytes the
                // decompressor reports is written.
                val output = ByteArray((run.sectors * 512).toInt())
                val written = BlockDecompressor.decompressBlock(input = compressed, output = output)
                if (written <= 0) {
                    throw DmgException(ErrorCode.INVALID_FORMAT)
                }

                stream.write(output, 0, written)
            }

            // Block decompressed as a stream
            4, 5 -> {
                file.seek(offset + run.compressedOffset)

                // Zlib input is bounded to run.length. ADC input is not, so only the sector count
                // below limits how much is decoded.
                val source: InputStream = when (run.type.ordinal) {
                    4 -> InflaterInputStream(
                        BoundedFileInputStream(
                            file = file,
                            length = run.length
                        )
                    )
                    5 -> AdcInputStream(
                        input = BoundedFileInputStream(
                            file = file,
                            length = Long.MAX_VALUE
                        )
                    )
                    else -> error("Unexpected block type")
                }

                source.use {
                    // Output stops at sectors × 512 bytes, or earlier when the decoder ends.
                    var remaining = run.sectors * 512
                    while (remaining > 0) {
                        val read = it.read(buffer, 0, minOf(remaining, buffer.size.toLong()).toInt())
                        if (read <= 0) break
                        stream.write(buffer, 0, read)
                        remaining -= read
                    }
                }
            }

            // Comment blocks carry no data
            6 -> Unit

            else -> throw UnsupportedBlockException()
        }
    }
}
