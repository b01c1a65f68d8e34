package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/** Runs the enqueued blocks one after another on the dispatcher, in the order they came. */
class TaskQueue(dispatcher: CoroutineDispatcher) {
    private val tasks = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        CoroutineScope(SupervisorJob() + dispatcher).launch {
            for (task in tasks) {
                try {
                    task()
                } catch (e: Exception) {
                    CrashReporter.report(e, null)
                }
            }
        }
    }

    fun enqueue(task: suspend () -> Unit) {
        tasks.trySend(task)
    }
}
