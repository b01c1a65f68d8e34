package unnamed

/**
 * Where the SD card scan looks. On a phone: sysfs at /sys and the block nodes under /dev. The
 * system properties torbera.sdcard.sys and torbera.sdcard.dev point them elsewhere, and
 * torbera.sdcard.node names the shell test that a node must pass (-b, a block device; -f lets a
 * disk-image file stand in for the card).
 */
object SdCardPaths {
    val sys: String get() = System.getProperty("torbera.sdcard.sys") ?: "/sys"
    val dev: String get() = System.getProperty("torbera.sdcard.dev") ?: "/dev"
    val nodeTest: String get() = System.getProperty("torbera.sdcard.node") ?: "-b"
}
