/*
 * Turns one target and one argument into a Function1 call chosen by selector. Cases 0, 7 and 8 act
 * inline, and the other cases pass the cast target and argument to a static helper and return its
 * result. Every branch casts first, so a wrong target or argument type fails at the cast.
 */
package unnamed

import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.SnapshotMutableDoubleStateImpl
import androidx.compose.runtime.SnapshotMutableFloatStateImpl
import androidx.compose.runtime.SnapshotMutableIntStateImpl
import androidx.compose.runtime.SnapshotMutableLongStateImpl
import androidx.compose.runtime.SnapshotMutableStateImpl
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import kotlinx.serialization.KSerializer
import kotlin.jvm.internal.Ref
import kotlin.Unit

// Single-argument function that forwards the call to one of several targets, chosen by selector.
class DispatchingFunction1(
    private val target: Any?,
    private val selector: Int
) : kotlin.jvm.functions.Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? = when (selector) {
        // Case 0 only checks that the argument is a List and returns the serializer itself,
        // ignoring the list's contents.
        0 -> {
            val serializer = target as KSerializer<*>
            p1 as List<*>
            serializer
        }
        1 -> {
            val state = target as SnapshotMutableDoubleStateImpl?
            val value = p1 as Double?
            SnapshotMutableDoubleStateImpl.a(state, value)
        }
        2 -> {
            val state = target as SnapshotMutableFloatStateImpl?
            val value = p1 as Float?
            SnapshotMutableFloatStateImpl.a(state, value)
        }
        3 -> {
            val state = target as SnapshotMutableIntStateImpl?
            val value = p1 as Int?
            SnapshotMutableIntStateImpl.a(state, value)
        }
        4 -> {
            val state = target as SnapshotMutableLongStateImpl?
            val value = p1 as Long?
            SnapshotMutableLongStateImpl.a(state, value)
        }
        5 -> {
            val state = target as SnapshotMutableStateImpl<*>?
            SnapshotMutableStateImpl.a(state, p1)
        }
        6 -> {
            val observer = target as SnapshotStateObserver?
            SnapshotStateObserver.c(observer, p1)
        }
        7 -> {
            // Case 7 stores the argument into the shared reference, so a caller holding the same
            // ObjectRef sees the last element passed. It returns Unit.
            val ref = target as Ref.ObjectRef<kotlinx.serialization.json.b>
            val element = p1 as kotlinx.serialization.json.b
            ref.element = element
            Unit
        }
        8 -> {
            val serializer = target as TripleElementSerializer
            val builder = p1 as DescriptorBuilder
            // Case 8 registers the descriptors of the three component serializers under the names
            // first, second and third, in that order.
            DescriptorBuilder.addElement(builder, "first", serializer.firstSerializer.descriptor)
            DescriptorBuilder.addElement(builder, "second", serializer.secondSerializer.descriptor)
            DescriptorBuilder.addElement(builder, "third", serializer.thirdSerializer.descriptor)
            Unit
        }
        9 -> {
            val manager = target as InputMethodManager?
            val info = p1 as InputMethodInfo?
            com.startapp.sdk.internal.ha.a(manager, info)
        }
        else -> {
            // Any selector other than 0 to 9, negative values included, falls through to this
            // branch.
            val controller = target as com.ironsource.sdk.controller.v?
            val message = p1 as com.ironsource.z8?
            com.ironsource.sdk.controller.v.d(controller, message)
        }
    }
}
