package unnamed

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Failure counters of the file-system engines and tasks: each call notes a caught failure in the
 * log. The engines call it from their catch blocks without the exception.
 */
object ErrorLogger {
    @JvmStatic fun logException() = log()
    @JvmStatic fun onNativeError() = log()
    @JvmStatic fun report() = log()
    @JvmStatic fun log() {
        Log.w("ErrorLogger", "operation failed", Throwable())
    }
    @JvmStatic fun fail(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
        Log.e("ErrorLogger", message)
    }
}

/** Reports a caught exception to the crash reporter. */
object CrashReporter {
    @JvmStatic fun report(e: Throwable, cause: Throwable?) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

object ExceptionReporter {
    @JvmStatic fun report(e: Throwable, cause: Throwable?) = CrashReporter.report(e, cause)
}

/** Logs caught exceptions; also builds the messages that go with them. */
object ExceptionLogger {
    @JvmStatic fun log(e: Throwable, cause: Throwable?) = CrashReporter.report(e, cause)
    @JvmStatic fun logException(e: Throwable, cause: Throwable?) = CrashReporter.report(e, cause)
    @JvmStatic fun handle(e: Throwable, cause: Throwable?) = CrashReporter.report(e, cause)
    @JvmStatic fun concat(a: Any?, b: Any?): String = "$a$b"
    @JvmStatic fun combine(a: Any?, b: Any?): String = "$a$b"
    @JvmStatic fun combine(a: Any?, b: Any?, c: Any?): String = "$a$b$c"
    @JvmStatic fun appendWithChar(sb: StringBuilder, value: Any?, end: Char): String = sb.append(value).append(end).toString()
    @JvmStatic fun appendClosing(sb: StringBuilder, value: Any?, end: Char): String = appendWithChar(sb, value, end)
}

object ErrorLogger2 {
    @JvmStatic fun e(message: String) = Logger.e(message)
    @JvmStatic fun error(message: String) = Logger.e(message)
    @JvmStatic fun log(message: String) = Logger.e(message)
}

object ErrorReporter {
    @JvmStatic fun report(e: Throwable, cause: Throwable?) = CrashReporter.report(e, cause)
}

typealias ErrorHandler = ExceptionLogger
