package unnamed

import com.torbera.filesystems.windows.WimLib
import java.io.Closeable

/**
 * An open WIM of the native library; closing it frees the native WIMStruct.
 */
class WimHandle(val handle: Long) : Closeable {
    override fun close() {
        WimLib.closeWim(handle)
    }
}
