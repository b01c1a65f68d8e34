package unnamed

import android.content.Context
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/** What the native loader is handed: the context of its host activity. */
typealias LoaderHost = () -> Context

/** Hands out the context it was built with (kind 4: the main activity's). */
class ApplicationProvider(val target: Any?, val kind: Int) : LoaderHost {
    override fun invoke(): Context = target as Context
}

/** The native library's loading, as CoroutineTask runs it (state 13): true once it is loaded. */
class LibraryReadyCoroutine(val target: Any?, val state: Int) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        suspendCoroutineUninterceptedOrReturn { continuation -> CoroutineTask(target, null, state).invoke(scope, continuation) } as Boolean
}
