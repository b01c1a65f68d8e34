package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.Runnable

/* Coroutine dispatchers and builders under the names the tasks call them by. */

/** A dispatcher of the shared pool of worker threads. */
abstract class SchedulerDispatcher : CoroutineDispatcher()

object DispatcherProvider {
    @JvmField val defaultDispatcher: SchedulerDispatcher = object : SchedulerDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) = Dispatchers.Default.dispatch(context, block)
    }
}

object ScopeContexts {
    /** The main thread's context, for work that touches views. */
    @JvmField val uiContext: CoroutineContext = Dispatchers.Main
}

object Launcher {
    /** launch with defaults: a null context or start means the default one. */
    @JvmStatic fun launchDefault(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: suspend CoroutineScope.() -> Unit, mask: Int): Job =
        CoroutineLauncher.launch(scope, context, start, block, mask)
}
