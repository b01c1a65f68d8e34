package unnamed

import com.torbera.commons.MyApplication

/**
 * The MBR boot code that PartitionTableWriter puts before the partition entries (bytes 0..439).
 * The boot loaders' own code variants are not part of the app; Debian's syslinux boot code, which
 * the build puts in the assets, stands in: the generic MBR code boots the active partition, the
 * GPT variant the legacy-bootable GPT partition. Each ends the sector with the 0x55AA signature.
 */
private fun writeBootCode(device: BlockDevice2, asset: String) {
    val code = MyApplication.current.assets.open(asset).use { it.readBytes() }
    device.writeBytes(0L, code.copyOf(minOf(code.size, 440)))
    device.writeBytes(510L, byteArrayOf(0x55, 0xaa.toByte()))
}

/** GRUB images. */
fun writeFirstBlock(device: BlockDevice2) = writeBootCode(device, "boot/mbr.bin")

/** ReactOS images that need the fallback loader. */
fun writeSecondBlock(device: BlockDevice2) = writeBootCode(device, "boot/mbr.bin")

/** Hidden boot partitions. */
fun writeThirdBlock(device: BlockDevice2) = writeBootCode(device, "boot/mbr.bin")

/** ReactOS images. */
fun writeFourthBlock(device: BlockDevice2) = writeBootCode(device, "boot/mbr.bin")

/** Images with extra boot files (the active flag 0x81). */
fun writeFifthBlock(device: BlockDevice2) = writeBootCode(device, "boot/mbr.bin")

/** The protective MBR of a GPT disk. */
fun writeSixthBlock(device: BlockDevice2) = writeBootCode(device, "boot/gptmbr.bin")

/** Every other disk. */
fun writeSeventhBlock(device: BlockDevice2) = writeBootCode(device, "boot/mbr.bin")
