package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/** Suspend blocks chosen by kind. 18: the root check of the SD card mode. 22: starts a lazily shared flow once it has a subscriber. */
class CoroutineTaskContinuation(val first: Any?, val second: Any?, val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(p1: Any?): Any? = when (kind) {
        18 -> checkRootAccess(first as com.torbera.rufus.MainActivity)
        22 -> {
            (first as StateFlow<*>).first { (it as Int) > 0 }
            (p1 as FlowCollector<Any?>).emit(CollectorStartEvent.START)
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
