/*
 * Collects flow values into state according to variant: 0 and 1 store the value in a Ref.ObjectRef
 * and stop the flow by throwing FlowAbortException, 2 keeps a single value, and any other variant
 * appends to a UdfReader's list.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ValueCollector(val state: Any?, val variant: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (variant) {
        0 -> {
            (state as Ref.ObjectRef<Any?>).element = value; throw FlowAbortException(this)
        }
        1 -> {
            (state as Ref.ObjectRef<Any?>).element = value; throw FlowAbortException(this)
        }
        2 -> {
            // The value is stored only while element is still the identical rv.f object; any later
            // value calls Errors.fail.
            state as Ref.ObjectRef<Any?>; if (state.element === rv.f) state.element = value else Errors.fail("Flow has more than one element")
        }
        else -> {
            // Other variants require a Number, stored after toLong.
            value as Number; (state as UdfReader).values!!.add(value.toLong())
        }
   }
    }
}
