package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** Coroutine scopes and checks under the names the app calls them by. */
object CommonUtils {
    /** The scope of the main screen's actions: they touch views, so they run on the main thread. */
    @JvmStatic
    fun defaultScope(): CoroutineScope = MainScope()

    @JvmStatic
    fun scopeOf(dispatcher: CoroutineDispatcher): CoroutineScope = CoroutineScope(dispatcher)

    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = a == b
}

/** Kotlin's runtime checks and the app's scope, under the names the Java code calls them by. */
object RuntimeUtils {
    @JvmStatic
    fun throwUninitialized(name: String): Nothing = throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")

    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = a == b

    @JvmStatic
    fun getScope(): CoroutineScope = CommonUtils.defaultScope()
}
