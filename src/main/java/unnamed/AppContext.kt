package unnamed

import com.torbera.sevenzipjbinding.SevenZipException

object AppContext {
    /** Ends a failed 7-Zip stream operation with the message and its cause. */
    @JvmStatic fun fail(message: String, cause: Throwable): Nothing = throw SevenZipException(message, cause)
}
