package unnamed

import android.util.Log

/** The request cache's log; HandleError turns its debug lines on. */
object CacheLog {
    @JvmField var HandleError = false
    @JvmStatic fun debug(format: String, vararg args: Any?) { Log.d("CacheLog", String.format(format, *args)) }
    @JvmStatic fun verbose(format: String, vararg args: Any?) { Log.v("CacheLog", String.format(format, *args)) }
}
