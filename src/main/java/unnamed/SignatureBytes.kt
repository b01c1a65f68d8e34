package unnamed

import java.util.TreeMap

/** The signatures and file names that tell what an image is and how it boots. */
object SignatureBytes {
    /** The two bytes that end a boot sector (offset 510). */
    @JvmField val bootSignature = byteArrayOf(0x55, 0xAA.toByte())

    /** The cookie a VHD disk image starts with. */
    @JvmField val headerMagic = "conectix".toByteArray(Charsets.US_ASCII)

    /** The magic of the trailer that ends a UDIF (.dmg) disk image. */
    @JvmField val magic = "koly".toByteArray(Charsets.US_ASCII)

    @JvmField val syslinuxConfigNames = arrayOf("isolinux.cfg", "syslinux.cfg", "extlinux.conf", "txt.cfg", "live.cfg")
    @JvmField val grubConfigNames = arrayOf("grub.cfg", "loopback.cfg")
    @JvmField val md5SumNames = arrayOf("md5sum.txt", "MD5SUMS")
    @JvmField val winInstallFiles = arrayOf("install.wim", "install.esd", "install.swm")
    @JvmField val winBootFiles = arrayOf("boot.wim")
    @JvmField val winPeFiles = arrayOf("ntdetect.com", "setupldr.bin", "txtsetup.sif")
    @JvmField val isolinuxBinNames = arrayOf("isolinux.bin", "boot.bin")
    @JvmField val efiImagePattern = Regex("(?i)^efi.*\\.img$")

    /** The loaders of efi/boot by their file names, whatever their case. */
    @JvmField val efiBootloaders: Map<String, EfiBootloader> = TreeMap<String, EfiBootloader>(String.CASE_INSENSITIVE_ORDER).apply {
        put("bootia32.efi", EfiBootloader.IA32)
        put("bootx64.efi", EfiBootloader.X64)
        put("bootarm.efi", EfiBootloader.ARM)
        put("bootaa64.efi", EfiBootloader.AA64)
        put("bootia64.efi", EfiBootloader.IA64)
        put("bootriscv64.efi", EfiBootloader.RISCV64)
        put("bootloongarch64.efi", EfiBootloader.LOONGARCH64)
    }

    /** Whether two paths in an image name the same place: case and outer slashes aside. */
    @JvmStatic fun pathEquals(a: String, b: String): Boolean = a.trim('/').equals(b.trim('/'), ignoreCase = true)
}
