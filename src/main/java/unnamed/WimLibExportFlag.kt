package unnamed

/**
 * Flags of WimLib.exportImage, with the native library's values.
 */
enum class WimLibExportFlag(val value: Int) {
    BOOT(0x00000001),
    NO_NAMES(0x00000002),
    NO_DESCRIPTIONS(0x00000004),
    GIFT(0x00000008),
    WIMBOOT(0x00000010);
}
