/*
 * Sends every message to Android's log under the single tag "Logger", choosing the level by the
 * method: error names go to error level, log to warning, i to info and debug to debug. A null
 * message is logged as an empty string.
 */
package unnamed

import android.util.Log

/** The app's log: errors are only logged, never thrown. */
object Logger {
    private const val TAG = "Logger"
    @JvmStatic fun e(message: String?) { Log.e(TAG, message ?: "") }
    @JvmStatic fun error(message: String?) = e(message)
    /**
     * The message comes first and the value is appended without a separator, so message "id=" with
     * value 5 logs "id=5".
     */
    @JvmStatic fun error(value: Any?, message: String?) = e("$message$value")
    @JvmStatic fun logError(message: String?) = e(message)
    @JvmStatic fun log(message: String?) { Log.w(TAG, message ?: "") }
    @JvmStatic fun i(message: String?) { Log.i(TAG, message ?: "") }
    @JvmStatic fun debug(format: String, vararg args: Any?) { Log.d(TAG, String.format(format, *args)) }
    @JvmStatic fun deviceError(device: Any?, message: String) = e("$message$device")
    @JvmStatic fun logException(e: Throwable) { Log.e(TAG, e.message, e) }
    /**
     * Each of the branch-named methods below delegates here and logs this same fixed text.
     */
    @JvmStatic fun unreachable() = e("unexpected branch")
    @JvmStatic fun onUnexpectedBranch() = unreachable()
    @JvmStatic fun unexpectedBranch() = unreachable()
    @JvmStatic fun unmatchedBranch() = unreachable()
    @JvmStatic fun noWhenBranchMatched() = unreachable()
    @JvmStatic fun failUnmatched() = unreachable()
    @JvmStatic fun reportUnexpectedType() = unreachable()
    @JvmStatic fun logUnknown() = unreachable()
}
