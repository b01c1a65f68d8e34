/*
 * Clears the partition-table areas at both ends of a block device, writes a boot block chosen from
 * the partition style and boot image details, then writes a four-entry MBR partition table and a
 * signature. For the MBR style it reads the result back and checks it. The write method runs these
 * steps in a fixed order, and the table and signature writes land inside the start area that was
 * zeroed first. Entries come from codec.partitions. A null return means a write or check failed,
 * and Unit means success.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder

class PartitionTableWriter(
    private val device: BlockDevice2,
    private val style: PartitionStyle,
    private val bootImageInfo: BootImageInfo?,
    private val codec: CodecHolder,
) {
    suspend fun write(): Unit? {
        val blockSize = device.blockSize()
        // 16 KiB partition entry array, rounded up to whole blocks
        val tableBlocks = (16384 + blockSize - 1) / blockSize
        val lastBlock = device.blockCount() - 1L
        val firstUsableBlock = 2L + tableBlocks
        // With 512-byte blocks, tableBlocks is 32, so firstUsableBlock is 34 and lastUsableBlock
        // is lastBlock minus 32.
        val lastUsableBlock = lastBlock - tableBlocks.toLong()

        // Zeroes the first firstUsableBlock blocks, which is 34 blocks or 17408 bytes with
        // 512-byte blocks, so the area holding the MBR sector and the entry array is cleared.
        val mbrBytes = ByteArray(blockSize * firstUsableBlock.toInt())
        if (device.writeBytes(0, mbrBytes) != mbrBytes.size) {
            Logger.error("Can not write on device")
            return null
        }
        // The start is lastUsableBlock - 1, which equals blockCount - tableBlocks - 2, and the
        // length is tableBlocks + 2 blocks, so this zeroes the final blocks right up to the end of
        // the device.
        val gptHeaderBytes = ByteArray(blockSize * (device.blockCount() - (lastUsableBlock - 1L)).toInt())
        if (device.writeBytes((lastUsableBlock - 1L) * blockSize, gptHeaderBytes) != gptHeaderBytes.size) {
            Logger.error("Can not write on device")
            return null
        }

        val codeBytes = ByteArray(16)
        val partitionTable = ByteBuffer.allocate(64)
        partitionTable.order(ByteOrder.LITTLE_ENDIAN)
        val bootImageInfo = bootImageInfo
        // True only for non-GPT styles whose boot image lists files; when it is true, active
        // entries are written as 0x81 instead of 0x80.
        val hasXboot =
            style != PartitionStyle.PARTITION_STYLE_GPT && bootImageInfo != null && bootImageInfo.files.isNotEmpty()
        // Exactly one boot block writer runs: one for a missing boot image, one for GPT, and for
        // other styles one chosen from the boot image's hotfix, enabled, file and loader flags.
        if (bootImageInfo == null) {
            writeSeventhBlock(device)
        } else if (style == PartitionStyle.PARTITION_STYLE_GPT) {
            writeSixthBlock(device)
        } else {
            val files = bootImageInfo.files
            if (hasXboot) {
                writeFifthBlock(device)
            } else if (!bootImageInfo.hasHotfix && !bootImageInfo.isEnabled && files.isEmpty()) {
                // Here hotfix and enabled are already false and files is empty, so this test
                // reduces to two cases: no grub normal module, no reactos and not hidden, or a
                // non-empty entries list. Both cases write the same block as a missing boot image.
                if ((!bootImageInfo.hasHotfix && !bootImageInfo.isEnabled && files.isEmpty() && !bootImageInfo.hasGrubNormalMod() && !bootImageInfo.hasReactos() && !bootImageInfo.isHidden) || (!bootImageInfo.entries.isEmpty() || bootImageInfo.isEnabled)) {
                    writeSeventhBlock(device)
                } else if (bootImageInfo.hasGrubNormalMod()) {
                    writeFirstBlock(device)
                } else if (bootImageInfo.hasReactosFallback) {
                    writeSecondBlock(device)
                } else if (bootImageInfo.hasReactos()) {
                    writeFourthBlock(device)
                } else if (bootImageInfo.isHidden) {
                    writeThirdBlock(device)
                } else {
                    writeSeventhBlock(device)
                }
            } else {
                writeFifthBlock(device)
            }
        }

        // Four 16-byte MBR partition entries; missing entries are zero-filled
        for (i in 0 until 4) {
            val partition = CollectionUtils.getOrNull(i, codec.partitions)
            if (partition != null) {
                // Sign extension turns any flag byte from 0x80 to 0xFF into an int whose masked
                // value is -128, so only the high bit decides whether an entry is active.
                val active = partition.flags.toInt() and 127.inv() == -128
                val flags = if (active) {
                    if (hasXboot) {
                        -127
                    } else {
                        -128
                    }
                } else {
                    0
                }
                partitionTable.put(flags.toByte())
                partitionTable.putChs(partition.startChs)
                partitionTable.put(partition.type.code.toByte())
                partitionTable.putChs(partition.endChs)
                partitionTable.putInt(partition.startLba.toInt())
                // ByteBuffer.putInt returns the buffer itself, so this always continues, and the
                // zero entry below is written only for empty slots.
                if (partitionTable.putInt(partition.sectorCount.toInt()) != null) continue
            }
            partitionTable.put(codeBytes)
        }
        val partitionTableBytes = partitionTable.array()
        // Offset 446 is where the four MBR entries start, and they end just before the two-byte
        // boot signature at 510.
        if (device.writeBytes(446, partitionTableBytes) != partitionTableBytes.size) {
            Logger.error("Can not write on device")
            return null
        }
        // The buffer is big-endian by default, so the int fills the first four bytes and the last
        // four stay zero.
        val signatureBytes = ByteBuffer.allocate(8)
            .putInt(1229342037)
            .array()
        // Non-GPT styles get only the four-byte disk signature at offset 440, while GPT gets all
        // eight bytes at offset 384.
        if (style != PartitionStyle.PARTITION_STYLE_GPT) {
            device.writeBytes(440, signatureBytes.copyOfRange(0, 4))
        } else {
            device.writeBytes(384, signatureBytes)
        }
        // Verification runs only for the MBR style, so GPT and any other style return success
        // here.
        if (style != PartitionStyle.PARTITION_STYLE_MBR) {
            return Unit
        }
        // Read the MBR back and verify it against the expected entries
        val validationBytes = ByteArray(blockSize * 8)
        device.readBytes(0L, validationBytes, 0, validationBytes.size)
        // The eight blocks read back from offset 0 are parsed, and a null result fails the write.
        val mbrInfo = ByteCodec.parse(device, validationBytes)
        if (mbrInfo == null) {
            Logger.error("MBR was not written correctly: Unable to read MBR")
            return null
        }

        val assumedPartitions = mbrInfo.partitions
        // Entries are compared by index, so the parsed list must have exactly as many entries as
        // codec.partitions.
        if (assumedPartitions.size != codec.partitions.size) {
            Logger.error("MBR was not written correctly: Entry count mismatch")
            return null
        }
        var i2 = 0
        val size = codec.partitions.size
        while (i2 < size) {
            val partition2 = codec.partitions[i2]
            val assumedPartition = assumedPartitions[i2]
            if (assumedPartition.startLba != partition2.startLba) {
                Logger.error("MBR was not written correctly: LBA mismatch at index $i2")
                return null
            }
            if (assumedPartition.sectorCount != partition2.sectorCount) {
                Logger.error("MBR was not written correctly: Blocks mismatch at index $i2")
                return null
            }
            if (assumedPartition.type.code != partition2.type.code) {
                Logger.error("MBR was not written correctly: Partition type mismatch at index $i2")
                return null
            }
            // Only the active bit is compared, using the same mask as the write loop, because the
            // written byte may be 0x81 instead of the source flag.
            if ((assumedPartition.flags.toInt() and 127.inv() == -128) != (partition2.flags.toInt() and 127.inv() == -128)) {
                Logger.error("MBR was not written correctly: Active flag mismatch at index $i2")
                return null
            }
            i2++
        }
        return Unit
    }

}
