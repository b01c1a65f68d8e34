package unnamed

/**
 * The descriptor side of an FsHandle: the number that the WIM library holds for the file.
 */
class FsFileWrapper(@JvmField val file: FileHandle) {
    val fd: Int get() = file.fd
}

