package unnamed

/**
 * Compression of a new WIM (WimLib.createNewWim), with the native library's values.
 */
enum class WimLibCompressionType(val value: Int) {
    NONE(0),
    XPRESS(1),
    LZX(2),
    LZMS(3);
}
