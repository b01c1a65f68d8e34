package unnamed

import com.torbera.data.Loader
import java.io.File
import java.io.RandomAccessFile
import org.robolectric.RuntimeEnvironment

/** What the installer does on a phone: the app's native library folder holds the helpers, and they are loaded. */
fun installAppNativeLibraries() {
    RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = System.getProperty("java.library.path")
    Loader.loadNativeLibrary()
}

/**
 * An image file as the target drive; like a drive, it takes no writes past its end. Zeros written
 * over zeros are left out, so that the file of a large drive stays sparse.
 */
class ImageDevice(val file: File, private val size: Long) : BlockDevice {
    private val raf = RandomAccessFile(file, "rw").apply { setLength(size) }
    override fun isClosed() = false
    override fun getSize() = size
    override fun getBlockSize() = 512
    override fun read(length: Int, offset: Long, buffer: ByteArray): Int {
        raf.seek(offset)
        raf.readFully(buffer, 0, length)
        return length
    }
    override fun write(length: Int, offset: Long, buffer: ByteArray): Int {
        if (offset < 0 || offset + length > size) return -1
        val zeros = ByteArray(length)
        if (buffer.copyOf(length).contentEquals(zeros) && ByteArray(length).also { read(length, offset, it) }.contentEquals(zeros)) return length
        raf.seek(offset)
        raf.write(buffer, 0, length)
        return length
    }
}

/** An image file of size bytes opened as the app opens one. */
fun openImage(file: File, size: Long) = FileBlockDevice(file, size).also { onIo { it.openFileSuspend() } }

/** An image file of size bytes, opened and held as the connected drive. */
fun connectImage(file: File, size: Long) = openImage(file, size).also {
    UsbPermissionHelper.connectionState.set(StorageInfoCollector().apply { device = it; this.size = size })
}
