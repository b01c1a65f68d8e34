/*
 * Creates a file of a given size on a mounted ext, FAT or NTFS volume through the matching
 * library. Each function checks the mount flag, prefixes "/" and collapses runs of slashes, and
 * creates the parent directory when it is missing. It then calls the library's createFile and maps
 * the Boolean result, or any exception, to a FormatResult.
 */
package unnamed

import com.torbera.filesystems.fs.ext.Ext
import com.torbera.filesystems.fs.fat.Fat
import com.torbera.filesystems.fs.ntfs.Ntfs
import java.util.regex.Pattern

internal suspend fun createFileInExt(fileSystem: FileSystemAccess, path: String, size: Long): FormatResult {
    try {
        if (!fileSystem.initialized) {
            return FormatResult(OperationStatus.FAILED, message = "Not Mounted")
        }

        // The root check compares the raw argument, before the leading slash is added and
        // duplicate slashes are collapsed.
        if (path == "/") {
            return FormatResult(OperationStatus.FAILED, message = "Root Path")
        } else {
            // Prefixing "/" and then replacing each run of two to ten slashes with one turns
            // "a//b.txt" into "/a/b.txt", and turns an already rooted "/a" back into "/a".
            val fullPath = "/$path".replace(Pattern.compile("/{1,9}/").toRegex(), "/")
            // For "/a/b.txt" the parent is "/a"; for a top-level "/b.txt" it is the empty string,
            // so no directory is created.
            val parentPath = fullPath.substringBeforeLast("/", fullPath)
            if (parentPath.isNotEmpty() && parentPath != "/" && !fileSystem.isDirectory(parentPath)) {
                fileSystem.createDirectory(parentPath)
            }

            var filePath = fullPath
            // A trailing slash is dropped only on paths longer than "/", so "/a/" becomes "/a";
            // the parent was taken before this step.
            if (filePath.length > 1 && filePath.startsWith("/")) {
                filePath = filePath.removeSuffix("/")
            }

            // prepareFile runs on the trimmed path before the ext library is asked to create the
            // file.
            FileSystemAccess.prepareFile(fileSystem, filePath)

            return if (Ext.createFile(filePath, size)) {
                FormatResult(OperationStatus.SUCCESS)
            } else {
                FormatResult(OperationStatus.FAILED, message = "failed to create file")
            }
        }
    } catch (ex: Exception) {
        // Any exception, including one from directory creation, becomes a FAILED result carrying
        // the exception's message, which may be null.
        return FormatResult(OperationStatus.FAILED, message = ex.message)
    }
}

internal suspend fun createFileInFat(fileSystem: LocalFileRepository, path: String, size: Long): FormatResult {
    try {
        if (!fileSystem.initialized) {
            return FormatResult(OperationStatus.FAILED, message = "not mounted")
        }

        val originalPath = "/$path".replace(Pattern.compile("/{1,9}/").toRegex(), "/")
        var workingPath = originalPath

        val trimmedParent = workingPath.substringBeforeLast("/", workingPath)
        if (trimmedParent.isNotEmpty() && trimmedParent != "/" && !fileSystem.isDirectory(trimmedParent)) {
            fileSystem.createDirectory(trimmedParent)
        }

        // Unlike the ext variant, this path gets no root check, trailing-slash trim or prepare
        // step before the FAT library call.
        return if (Fat.createFile(workingPath, size)) {
            FormatResult(OperationStatus.SUCCESS)
        } else {
            FormatResult(OperationStatus.FAILED, message = "failed to create file")
        }
    } catch (ex: Exception) {
        return FormatResult(OperationStatus.FAILED, message = ex.message)
    }
}

internal suspend fun createFileInNtfs(fileSystem: FileSystemAccess, path: String, size: Long): FormatResult {
    // The mount check sits outside the try, so an exception thrown while reading initialized
    // propagates instead of becoming a FAILED result.
    if (!fileSystem.initialized) {
        return FormatResult(OperationStatus.FAILED, message = "not mounted")
    }

    try {
        val rawPath = "/$path".replace(Pattern.compile("/{1,9}/").toRegex(), "/")
        var workingPath = rawPath

        val trimmedParent = workingPath.substringBeforeLast("/", workingPath)
        if (trimmedParent.isNotEmpty() && trimmedParent != "/" && !fileSystem.isDirectory(trimmedParent)) {
            fileSystem.createDirectory(trimmedParent)
        }

        return if (Ntfs.createFile(workingPath, size)) {
            FormatResult(OperationStatus.SUCCESS)
        } else {
            FormatResult(OperationStatus.FAILED, message = "failed to create file")
        }
    } catch (ex: Exception) {
        return FormatResult(OperationStatus.FAILED, message = ex.message)
    }
}
