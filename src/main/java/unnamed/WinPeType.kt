package unnamed

/** The folders a Windows PE (pre-installation) image keeps its loader in. */
enum class WinPeType(@JvmField val path: String) {
    I386("i386"), AMD64("amd64"), MININT("minint");

    companion object {
        @JvmField val all: List<WinPeType> = entries
    }
}
