/*
 * Copies the Windows EFI boot manager out of a WIM install image to /efi/boot/bootx64.efi, but
 * only for an enabled image with a Windows installer entry and no such file yet.
 * WinEfiBootCoroutine only delegates to prepareWinEfiBoot. The function extracts into a scratch
 * cache folder, sizes the target through the registry and streams the bytes in. It returns true
 * when nothing is needed or the copy ends, and false after an exception or a missing payload.
 */
package unnamed

import com.torbera.filesystems.windows.WimLib
import java.io.BufferedOutputStream
import java.io.FileInputStream
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** prepareWinEfiBoot as the task the finalizing stage runs on the IO dispatcher. */
class WinEfiBootCoroutine(private val info: BootImageInfo, private val registry: ActiveTaskRegistry, continuation: Any?) :
    suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope) = prepareWinEfiBoot(info, registry)
}

// Copies bootmgfw.efi from the install image to /efi/boot/bootx64.efi when that file is missing.
internal suspend fun prepareWinEfiBoot(info: BootImageInfo, registry: ActiveTaskRegistry): Boolean {
    val cacheDir = AppContext.get().cacheDir
    val dir = FileUtils.childFile(cacheDir, "win7efi")
    try {
        if (!(info.hasWininst() && info.isEnabled)) {
            return true
        }
        val p = "/efi/boot/bootx64.efi"
        val hasEfiBootFileFound =
            withContext(IoDispatcher.instance) {
                registry.hasEfiBootFile()
            }
        if (hasEfiBootFileFound) {
            return true
        }
        val wiminst = info.bootloaders.firstOrNull { it.type == BootEntryType.WININST }?.path ?: return true
        // Any earlier extraction is removed first, so only this run's files are found.
        if (dir.exists())
            FileUtils.deleteIfExists(dir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        try {
            WimLib.globalInit(0)
            // Runs of slashes or backslashes collapse to one slash, so a stored path like
            // \sources\install.wim becomes /sources/install.wim once the leading slash is added.
            val wim = WimLib.openWim(
                registry,
                Pattern.compile("\\\\+|/+")
                    .matcher("/$wiminst")
                    .replaceAll("/"),
                0
            )
            wim.use {
                WimLib.extractPaths(it, 1, dir.absolutePath, arrayOf("Windows/Boot/EFI/bootmgfw.efi"), 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // globalCleanup runs whether opening or extraction succeeded, pairing the globalInit
            // above.
            WimLib.globalCleanup()
        }
        val f = FileUtils.childFile(dir, "Windows/Boot/EFI/bootmgfw.efi")
        if (!f.exists()) {
            return true
        }
        registry.copyEfi(p, f.length())
        val entry = registry.lookupFile(p).payload ?: return false
        // The outer use closes the input. The inner use closes the output, which is opened on the
        // IO dispatcher.
        FileInputStream(f).use { input ->
            val output: BufferedOutputStream = withContext(IoDispatcher.instance) {
                entry.openOutputStream()
            }
            output.use {
                copyStream(input, it)
            }
        }
        return true
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    } finally {
        if (dir.exists())
            FileUtils.deleteIfExists(dir)
    }

}

/** Copies the stream to the end into output. */
fun copyStream(input: java.io.InputStream, output: java.io.OutputStream) = input.copyTo(output, 1 shl 20)
