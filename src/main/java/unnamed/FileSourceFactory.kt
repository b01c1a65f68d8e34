/*
 * Creates an ImageLoader that reads a local file through okio's system file system, typed by the
 * MIME type of its extension.
 */
package unnamed

import android.webkit.MimeTypeMap
import java.io.File
import okio.FileSystem
import okio.toOkioPath

class FileSourceFactory(val file: File) : SourceProvider {
    override suspend fun createSource(): ImageLoader {
        val okioPath = file.toOkioPath()
        val fileSystem = FileSystem.SYSTEM
        val sj = FileSystemSource(okioPath, fileSystem, null, null)
        val singleton = MimeTypeMap.getSingleton()
        val extension = FileUtils.extension(file)
        // Null when MimeTypeMap does not know the extension.
        val mimeType = singleton.getMimeTypeFromExtension(extension)
        return ImageLoader(sj, mimeType, 3)
    }
}
