package unnamed

import kotlin.time.Duration

/** Coroutine helpers under the names the app calls them by. */
object DelayConstants {
    @JvmStatic
    suspend fun delay(duration: Duration) = kotlinx.coroutines.delay(duration)
}

object ListUtils {
    @JvmStatic
    fun <T> lastOrNull(list: List<T>): T? = list.lastOrNull()

    /**
     * Runs the task; while it gives null (it stopped short), runs check, which throws when the
     * work can't go on, and runs the task again, five times at most when retry is set.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun runTask(task: suspend () -> Any?, retry: Boolean, check: Any): Any? {
        var result = task()
        var attempts = 1
        while (result == null && retry && attempts < 5) {
            (check as suspend () -> Any?)()
            result = task()
            attempts++
        }
        return result
    }
}

object CollectionUtils {
    @JvmStatic fun <T> take(items: Iterable<T>, n: Int): List<T> = items.take(n)

    @JvmStatic
    fun <T> lastOrNull(list: List<T>): T? = list.lastOrNull()

    @JvmStatic
    fun <T> getOrNull(index: Int, list: List<T>): T? = list.getOrNull(index)

    @JvmStatic
    fun <T> toList(items: Iterable<T>): List<T> = items.toList()

    @JvmStatic
    fun toByteArray(items: Collection<Byte>): ByteArray = items.toByteArray()
}

/** Debug switches of the ad set-up, off in the app: e holds the ads back, the others show extras. */
object DebugFlags {
    @JvmField
    @Volatile
    var e = false

    @JvmField
    var enabled = false

    @JvmField
    var hideProgress = false
}
