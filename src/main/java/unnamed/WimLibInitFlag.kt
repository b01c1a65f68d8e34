package unnamed

/**
 * Flags of WimLib.globalInit, with the native library's values.
 */
enum class WimLibInitFlag(val value: Int) {
    ASSUME_UTF8(0x00000001),
    DONT_ACQUIRE_PRIVILEGES(0x00000002),
    STRICT_CAPTURE_PRIVILEGES(0x00000004),
    STRICT_APPLY_PRIVILEGES(0x00000008),
    DEFAULT_CASE_SENSITIVE(0x00000010),
    DEFAULT_CASE_INSENSITIVE(0x00000020);
}
