package unnamed

import android.graphics.drawable.BitmapDrawable
import coil.memory.MemoryCache
import com.torbera.filesystems.windows.WimLib
import java.io.BufferedOutputStream
import java.io.FileInputStream
import java.util.regex.Pattern
import kotlinx.coroutines.withContext

/**
 * Thin forwarder that keeps the same argument order as convertFetched.
 */
internal suspend fun BootFileStager.convertFetchedSource(
    fetched: FetchedSource,
    components: ConverterRegistry,
    request: ConversionSource,
    data: Any?,
    target: DiskTarget,
    callback: ConversionCallback
) = convertFetched(fetched, components, request, data, target, callback)

internal suspend fun BootFileStager.loadConvertedImage(
    request: ConversionSource,
    data: Any?,
    target: DiskTarget,
    callback: ConversionCallback,
    memoryKey: MemoryCache.Key?,
    cacheOptions: CacheOptions?
): ConversionResultData {
    val conversionResult = this.convert(request, data, target, callback)
    var isCached = false
    // Only a bitmap drawable is stored, and only when the policy allows memory reads and writes, a
    // memory cache exists and a key was given.
    if (ByteAppender.isMemoryCacheable(request.cachePolicy)) {
        val memoryCache = (this.cacheService.host as CacheHost).memoryCacheLazy.value
        if (memoryCache != null && memoryKey != null) {
            (conversionResult.drawable as? BitmapDrawable)?.bitmap?.let {
                val extras = mutableMapOf<String, Any>()
                extras["coil#is_sampled"] = conversionResult.isSampled
                conversionResult.diskCacheKey?.let {
                    extras["coil#disk_cache_key"] = it
                }
                memoryCache.strongCache.put(
                    MemoryCache.Key(memoryKey.key, copyToImmutableMap(memoryKey.extras)),
                    it,
                    copyToImmutableMap(extras)
                )
                isCached = true
            }
        }
    }
    // The memory key is reported only when the bitmap was actually stored under it.
    val cacheKey = if (isCached) memoryKey else null
    // With no cache options, RGB_565 is not allowed.
    val allowRgb565 = cacheOptions?.allowRgb565 ?: false
    return ConversionResultData(
        conversionResult.drawable,
        request,
        conversionResult.sampleSize,
        cacheKey,
        conversionResult.diskCacheKey,
        conversionResult.isSampled,
        allowRgb565
    )
}

// Copies bootmgfw.efi from the install image to /efi/boot/bootx64.efi when that file is missing.
internal suspend fun prepareWinEfiBoot(info: BootImageInfo, registry: ActiveTaskRegistry): Boolean {
    val cacheDir = AppContext.get().cacheDir
    val dir = FileUtils.childFile(cacheDir, "win7efi")
    try {
        // Images without a WININST entry, or disabled ones, need no EFI file, so this counts as
        // success.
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
        val wiminst = info.bootloaders.firstOrNull { it.type == BootEntryType.WININST }?.name ?: return true
        // A stale folder from an earlier run is cleared so that the later exists check sees only
        // this extraction.
        if (dir.exists())
            FileUtils.deleteIfExists(dir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        try {
            WimLib.globalInit(0)
            // Prefixes "/" and collapses runs of slashes or backslashes, so "sources\\install.wim"
            // becomes "/sources/install.wim".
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
            // Pairs with globalInit and also runs when opening or extracting fails.
            WimLib.globalCleanup()
        }
        val f = FileUtils.childFile(dir, "Windows/Boot/EFI/bootmgfw.efi")
        // An image without bootmgfw.efi is not treated as a failure; nothing is copied.
        if (!f.exists()) {
            return true
        }
        // The target entry is created with the extracted length before any bytes are written.
        registry.copyEfi(p, f.length())
        val entry = registry.lookupFile(p).payload ?: return false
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
        // Runs on every exit, including the early returns, so the temporary folder never outlives
        // the call.
        if (dir.exists())
            FileUtils.deleteIfExists(dir)
    }

}
