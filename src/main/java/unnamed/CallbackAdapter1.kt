package unnamed

import kotlin.coroutines.Continuation

/** A dialog button's action: ActionContinuation of the same kind on the same target (5: the store listing). */
class CallbackAdapter1(val target: Any?, val continuation: Continuation<*>?, val kind: Int) : () -> Unit {
    override fun invoke() = DialogHelper.runAction(ActionContinuation(target, null, kind))
}
