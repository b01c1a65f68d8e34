package unnamed

import java.io.File

/** File helpers of the app. */
object FileUtils {
    /** The part of the name after its last dot, or "" when it has none. */
    @JvmStatic fun extension(file: File): String = file.extension

    /** Deletes a file, or a directory with everything in it. */
    @JvmStatic fun delete(file: File): Boolean = file.deleteRecursively()
    @JvmStatic fun deleteRecursively(file: File): Boolean = file.deleteRecursively()
    @JvmStatic fun deleteIfExists(file: File): Boolean = file.deleteRecursively()
    @JvmStatic fun childFile(dir: File, path: String) = File(dir, path)
}
