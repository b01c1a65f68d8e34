package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/** The suspend-lambda base class under the name the app's coroutine bodies extend. */
public abstract class SuspendingLambda extends SuspendLambda {
    public SuspendingLambda(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }
}
