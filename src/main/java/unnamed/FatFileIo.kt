/*
 * Reads (how == 0) or writes b at the file's offset, advancing it by the bytes moved.
 */
package unnamed

import com.torbera.filesystems.fs.fat.FatFile

suspend fun transferFat(file: FatFile, b: ByteArray, how: Int): Int {
    val pos = file.currentOffset
    val r = if (how == 0) file.pread(pos, b, 0, b.size) else file.pwrite(pos, b, 0, b.size)
    if (r > 0) file.currentOffset += r
    return r
}
