/*
 * Runs a suspend block against a CollectorHolder built from the downstream collector and the
 * current coroutine context, releases the holder afterwards, and passes plain emits straight
 * downstream.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

class SafeCollector(
    val collector: FlowCollector<Any?>,
    val block: suspend FlowCollector<Any?>.() -> Unit
) : FlowCollector<Any?> {


    suspend fun collectSafely() {

        val holder = CollectorHolder(
            this.collector,
            coroutineContext
        )


        try {

            // Запускаем переданную корутину-функцию

            this.block(holder)

        } finally {

            holder.releaseIntercepted()

        }


        // Reached only when the block returns normally; if the downstream collector is itself a
        // SafeCollector, its own block runs next.
        val cl = collector


            // вложенный коллектор тоже выполняет свой блок

            (cl as? SafeCollector)?.collectSafely()

    }


    override suspend fun emit(value: Any?) {

        // передаем значения дальше вниз цепочки

        this.collector.emit(value)

    }

}
