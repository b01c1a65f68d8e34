package unnamed

import kotlinx.coroutines.CoroutineScope

/** Flushes a WIM library "fs:" file; run in the handle's own scope. */
class FlushBlock(private val target: FsHandle, continuation: Any?, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = run()

    suspend fun run(): Any? = target.flush()
}
