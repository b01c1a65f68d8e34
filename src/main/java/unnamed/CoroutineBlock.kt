package unnamed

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
