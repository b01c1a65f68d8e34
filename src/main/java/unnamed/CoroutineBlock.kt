package unnamed

import kotlinx.coroutines.CoroutineScope

// Types 2 and 3 tolerate a missing block; the last type returns the block's own result.
suspend fun runCoroutineBlock(
    type: Int,
    block: (suspend () -> Any?)?
): Any? = when (type) {
    0, 1 -> {
        // Types 0 and 1 need a block; a null block throws NullPointerException.
        block!!()
        Unit
    }
    2, 3 -> {
        block?.invoke()
        Unit
    }
    else -> block!!()
}

/** runCoroutineBlock as the coroutine body that launch takes. */
class CoroutineBlock(private val type: Int, private val block: Function1<*, *>?, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        runCoroutineBlock(type, block as (suspend () -> Any?)?)
    }
}
