package unnamed

/**
 * Flags of WimLib.openWim, with the native library's values.
 */
enum class WimLibOpenFlag(val value: Int) {
    CHECK_INTEGRITY(0x00000001),
    ERROR_IF_SPLIT(0x00000002),
    WRITE_ACCESS(0x00000004);
}
