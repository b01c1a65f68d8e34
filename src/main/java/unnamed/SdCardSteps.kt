package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// The steps that SdCardMountTask runs on the IO and main dispatchers, chosen by kind.

/** 21: prepares the found card for writing (initializeWriter). */
class TaskStep(val first: Any?, val second: Any?, continuation: Any?, val kind: Int) : suspend (CoroutineScope) -> Any? {
    constructor(first: Any?, continuation: Any?, kind: Int) : this(first, null, continuation, kind)

    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        21 -> initializeWriter(first as SdCardBlockDevice) ?: throw java.io.IOException("Initialization failed")
        else -> throw IllegalArgumentException("kind $kind")
    }
}

/** 1: the card could not be made ready; the user sees why. */
class ErrorStep(val error: Throwable, continuation: Any?, val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        1 -> DialogHelper.showDialog(DialogHelper.getString(StringResources.error),
            DialogHelper.getString(StringResources.failed_to_detect_sdcard) + "\n" + error.message,
            DialogHelper.getString(StringResources.ok))
        else -> throw IllegalArgumentException("kind $kind")
    }
}

/** 22: no card, or more than one, was found. */
class MainStep(val arity: Int, continuation: Any?, val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        22 -> DialogHelper.showDialog(DialogHelper.getString(StringResources.error),
            DialogHelper.getString(StringResources.failed_to_detect_sdcard), DialogHelper.getString(StringResources.ok))
        else -> throw IllegalArgumentException("kind $kind")
    }
}

/** 14: the card scan failed; the user sees its message. */
class AppStep(val first: Any?, continuation: Any?, val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        14 -> DialogHelper.showDialog(DialogHelper.getString(StringResources.error),
            DialogHelper.getString(StringResources.failed_to_detect_sdcard) + "\n" + (first as SdCardInfo).message,
            DialogHelper.getString(StringResources.ok))
        else -> throw IllegalArgumentException("kind $kind")
    }
}

class PendingStep(val pending: Ref.ObjectRef<Any?>, val state: PendingState, continuation: Any?, val kind: Int) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = throw IllegalArgumentException("kind $kind")
}

/** Waits for the monitor shell to answer its probe: true once a line came back, unless done was set. */
class ShellReplyWaiter(val shell: SdCardBlockDevice, val done: Ref.BooleanRef, continuation: Any?) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val stdout = shell.streams.stdout
        while (!done.element) {
            if (stdout.available() > 0) {
                stdout.skip(stdout.available().toLong())
                return true
            }
            delay(50)
        }
        return false
    }
}
