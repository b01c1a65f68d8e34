package unnamed

/**
 * The descriptor side of an FsHandle: the number that the WIM library holds for the file.
 */
class FsFileWrapper(@JvmField val file: FileHandle) {
    val fd: Int get() = file.getFd()
}

// WimLibIO reads these of the files that ActiveTaskRegistry.open gives.
val FileHandle.fd: Int get() = getFd()
val FileHandle.path: String get() = getPath()
val FileHandle.fileSize: Long get() = getFileSize()
