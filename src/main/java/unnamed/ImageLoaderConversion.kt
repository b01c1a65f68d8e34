/*
 * Runs a conversion for BootFileStager and hands back its result, storing the bitmap in the image
 * loader's memory cache when that is allowed. decodeImage turns a result's drawable into a bitmap
 * of a supported config and wraps it in a new ImageResult.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.memory.MemoryCache

// Image-loader (coil) internals that stood in WinEfiBootCoroutine.kt and in ArchiveExtractionTask's
// companion; they stay out of the build with the other coil fragments (see the README).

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
    // The bitmap is cached only when the cache-policy check passes, a memory cache exists, a key
    // was given and the drawable is a BitmapDrawable.
    if (ByteAppender.isMemoryCacheable(request.cachePolicy)) {
        val memoryCache = (this.cacheService.host as CacheHost).memoryCacheLazy.value
        if (memoryCache != null && memoryKey != null) {
            (conversionResult.drawable as? BitmapDrawable)?.bitmap?.let {
                val extras = mutableMapOf<String, Any>()
                extras["coil#is_sampled"] = conversionResult.isSampled
                conversionResult.diskCacheKey?.let {
                    extras["coil#disk_cache_key"] = it
                }
                // The entry's key is rebuilt with a copy of the given key's extras, and the
                // sampling flag plus any disk cache key go in as the entry's extras.
                memoryCache.strongCache.put(
                    MemoryCache.Key(memoryKey.key, copyToImmutableMap(memoryKey.extras)),
                    it,
                    copyToImmutableMap(extras)
                )
                isCached = true
            }
        }
    }
    // The returned key is the memory key only when the bitmap was stored; otherwise it is null.
    val cacheKey = if (isCached) memoryKey else null
    // No cache options means no RGB_565.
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

/**
 * Converts the result's drawable to a bitmap with a supported config and wraps it in a new result.
 * Returns `null` when transformations are requested.
 */
fun decodeImage(
    result: ImageResult,
    config: ImageConfig,
    transformations: List<*>,
    offset: Offset,
): ImageResult? {
    val drawable = result.drawable
    val bitmap = when {
        drawable is BitmapDrawable -> {
            // A bitmap without a config counts as ARGB_8888; a config outside
            // SUPPORTED_BITMAP_CONFIGS is redrawn by scale at the config's size and position.
            val currentConfig = drawable.bitmap.config ?: Bitmap.Config.ARGB_8888
            if (currentConfig !in SUPPORTED_BITMAP_CONFIGS) {
                drawable.scale(config.width, config.height, config.x, config.y)
            } else {
                drawable.bitmap
            }
        }
        else -> drawable.scale(config.width, config.height, config.x, config.y)
    }

    // Any transformation ends the call with null after TransformationGuard.reject(), and a null
    // first element throws NullPointerException instead.
    if (transformations.isNotEmpty()) {
        if (transformations[0] == null) throw NullPointerException()
        TransformationGuard.reject()
        return null
    }

    return ImageResult(
        BitmapDrawable(offset.context.resources, bitmap),
        result.isSampled,
        result.dataSource,
        result.cacheKey,
    )
}
