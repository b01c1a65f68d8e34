package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Type 0 passes values on while the predicate holds and aborts on the first rejected one;
// type 1 runs the block for each value and always passes the value on.
internal class FilteringCollector<T> private constructor(private val type: Int, private val downstream: FlowCollector<T>, private val predicate: suspend (T) -> Boolean) : FlowCollector<T> {
    /**
     * Argument order selects the mode: downstream first gives type 1, predicate first gives type
     * 0.
     */
    constructor(downstream: FlowCollector<T>, predicate: suspend (T) -> Boolean) : this(1, downstream, predicate)
    constructor(predicate: suspend (T) -> Boolean, downstream: FlowCollector<T>) : this(0, downstream, predicate)
    override suspend fun emit(value: T) {
        when (type) {
            // The abort exception carries this collector.
            0 -> if (predicate(value)) downstream.emit(value) else throw FlowAbortException(this)
            else -> {
                // The predicate's result is ignored in this mode.
                predicate(value)
                downstream.emit(value)
            }
        }
    }
}
