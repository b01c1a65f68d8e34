package unnamed

import android.content.Intent
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/* The folder picker's answer for the task waiting on it (CoroutineTask2 kind 7). */

/**
 * A bound method reference in its compiled form (arity, receiver, owner, name, JVM signature,
 * flags), as the picker's result callback: the result code and intent go to the receiver's
 * onPickDirActivityResult.
 */
@Suppress("UNUSED_PARAMETER")
class FunctionRef(
    arity: Int,
    private val receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    kind: Int
) : (Int, Intent?) -> Unit {
    override fun invoke(resultCode: Int, intent: Intent?) =
        (receiver as DialogHelper).onPickDirActivityResult(resultCode, intent)
}

/**
 * The picker could not be opened: the waiting task gets the answer of a pick that gave no folder
 * (resultCode 0 and no intent, as when no app can pick).
 */
class PickDirFailureTask(
    private val resultCode: Int,
    private val intent: Intent?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = DialogHelper.onPickDirActivityResult(resultCode, intent)
}
