package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** The main-thread dispatcher under the name the app reads it by. */
object ContextHolder {
    @JvmField
    val dispatcher: MainCoroutineDispatcher = Dispatchers.Main
}
