package unnamed

import android.content.Context
import com.torbera.data.Loader
import kotlinx.coroutines.CoroutineScope

/** What the native loader is handed: the context of its host activity. */
typealias LoaderHost = () -> Context

/** Hands out the context it was built with (kind 4: the main activity's). */
class ApplicationProvider(val target: Any?, val kind: Int) : LoaderHost {
    override fun invoke(): Context = target as Context
}

/**
 * The native library's loading (CoroutineTask state 13 does the same for its callers): true once
 * the library and its data are loaded; any failure, Errors included, gives false.
 */
class LibraryReadyCoroutine(val target: Any?, val state: Int) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = try {
        Loader.host = target as LoaderHost
        Loader.loadNativeLibrary()
        Loader.loadNativeData()
        Loader.libraryLoaded = true
        true
    } catch (e: Throwable) {
        Loader.libraryLoaded = false
        false
    }
}
