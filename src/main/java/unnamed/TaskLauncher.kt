/*
 * Flushes the owner's session. Variant 0 runs a FlushBlock async in the session scope and awaits
 * it; any other variant calls session.flush() directly.
 */
package unnamed

import kotlinx.coroutines.async

class TaskLauncher(
    val owner: FsHandle,
    val variant: Int
) {

    suspend fun run(): Any? {
        val session = owner.session
        return when (variant) {
            0 -> session.scope.async(block = FlushBlock(session, null, 0)).await()
            1 -> session.flush()
            2 -> session.flush()
            else -> session.flush()
        }
    }
}
