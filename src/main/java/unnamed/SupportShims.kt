package unnamed

/* Checks the decoders call by these names; each hands on to the Kotlin standard library. */

object Assertions {
    /** Fails the current read with the message. */
    @JvmStatic fun fail(message: String): Nothing = throw java.io.IOException(message)
}

object RangeUtils {
    @JvmStatic fun coerceIn(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)
}

object KotlinChecks {
    @JvmStatic fun throwUninitializedProperty(name: String): Nothing =
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
}

/** Byte-array slices as the descriptor readers take them. */
object ArrayUtil {
    @JvmStatic fun copyOfRange(bytes: ByteArray, from: Int, to: Int): ByteArray = bytes.copyOfRange(from, to)
}


object CollectionUtils2 {
    /** The size to give a list built from the collection. */
    @JvmStatic fun mapList(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default
}

object StringSearch {
    @JvmStatic fun contains(s: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = s.contains(other, ignoreCase)
    /** A split limit must not be negative. */
    @JvmStatic fun checkLimit(limit: Int) = require(limit >= 0) { "Limit must be non-negative, but was $limit" }
}

object StringTransform {
    @JvmStatic fun startsWith(s: String, prefix: String, ignoreCase: Boolean): Boolean = s.startsWith(prefix, ignoreCase)
    @JvmStatic fun replace(s: String, old: String, new: String, ignoreCase: Boolean): String = s.replace(old, new, ignoreCase)
}


/** The resume value of a coroutine body: a failure is rethrown. */
object Results {
    @JvmStatic fun throwOnFailure(result: Any?) {
        if (result is Result<*>) result.getOrThrow() else CoroutineUtils.throwOnFailure(result)
    }
}

object ObjectChecks {
    @JvmStatic fun areEqual(a: Any?, b: Any?): Boolean = a == b
}

object ListFactory {
    @JvmStatic fun <T> listOf(item: T): List<T> = kotlin.collections.listOf(item)
    @JvmStatic fun <T> arrayListOf(items: Array<T>): ArrayList<T> = kotlin.collections.arrayListOf(*items)
}


object EmptyHolder : List<Nothing> by emptyList()

/** The context of a blocking call that needs nothing from its caller. */
object CoroutineContextHolder : kotlin.coroutines.CoroutineContext by kotlin.coroutines.EmptyCoroutineContext

object PathPrefixChecks {
    @JvmStatic fun startsWith(s: String, prefix: String, ignoreCase: Boolean): Boolean = s.startsWith(prefix, ignoreCase)
    @JvmStatic fun endsWith(s: String, suffix: String, ignoreCase: Boolean): Boolean = s.endsWith(suffix, ignoreCase)
    @JvmStatic fun toIntOrNull(s: String): Int? = s.trim().toIntOrNull()
}

/** The character set of the XML that images carry. */
object CharsetHolder {
    @JvmField val charset: java.nio.charset.Charset = Charsets.UTF_8

    /** GPT partition names. */
    @JvmField val secondary: java.nio.charset.Charset = Charsets.UTF_16LE

    /** ISO 9660 volume names: the primary descriptor's in ASCII, the Joliet descriptor's in UCS-2. */
    @JvmField val firstCharset: java.nio.charset.Charset = Charsets.US_ASCII
    @JvmField val secondCharset: java.nio.charset.Charset = Charsets.UTF_16BE
}

object ResourceUtils {
    /** Closes the resource after a block; a failure to close is added to the block's failure. */
    @JvmStatic fun closeFinally(resource: AutoCloseable?, cause: Throwable?) {
        when {
            resource == null -> {}
            cause == null -> resource.close()
            else -> try {
                resource.close()
            } catch (e: Throwable) {
                cause.addSuppressed(e)
            }
        }
    }
}

object StringHelpers {
    @JvmStatic fun concat(vararg parts: Any?): String = parts.joinToString("")
    @JvmStatic fun dropLastChar(s: String): String = s.dropLast(1)
    @JvmStatic fun appendSuffix(value: String?, suffix: String, sb: StringBuilder): String = sb.append(value).append(suffix).toString()
}
