package unnamed

/**
 * Flags of WimLib.write, overwrite and split, with the native library's values.
 */
enum class WimLibWriteFlag(val value: Int) {
    CHECK_INTEGRITY(0x00000001),
    NO_CHECK_INTEGRITY(0x00000002),
    PIPABLE(0x00000004),
    NOT_PIPABLE(0x00000008),
    RECOMPRESS(0x00000010),
    FSYNC(0x00000020),
    REBUILD(0x00000040),
    SOFT_DELETE(0x00000080),
    IGNORE_READONLY_FLAG(0x00000100),
    SKIP_EXTERNAL_WIMS(0x00000200),
    STREAMS_OK(0x00000400),
    RETAIN_GUID(0x00000800),
    SOLID(0x00001000),
    SEND_DONE_WITH_FILE_MESSAGES(0x00002000),
    NO_SOLID_SORT(0x00004000),
    UNSAFE_COMPACT(0x00008000);

    companion object {
        /**
         * No flags gives 0; repeating a flag changes nothing, since OR is idempotent.
         */
        @JvmStatic
        fun combine(vararg flags: WimLibWriteFlag): Int = flags.fold(0) { acc, flag -> acc or flag.value }
    }
}
