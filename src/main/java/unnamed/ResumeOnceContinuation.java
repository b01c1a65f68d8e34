/*
 * Delivers a result at most once, using an atomic decision field changed only through a field
 * updater, with onCompletion forwarding to onResume. A decision of 0 is swapped to 2 by
 * compare-and-set, 1 sends the result through the intercepted delegate, and any other value takes
 * the "Already resumed" path.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ResumeOnceContinuation extends ContinuationDispatch {
    /**
     * newUpdater needs the named field to be a volatile int declared in this class, which is why
     * _decision$volatile is declared that way.
     */
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(ResumeOnceContinuation.class, "_decision$volatile");
    private volatile int _decision$volatile;

    @Override
    public final void onCompletion(Object obj) {
        onResume(obj);
    }

    @Override
    public final void onResume(Object obj) {
        AtomicIntegerFieldUpdater atomicIntegerFieldUpdater;
        int decision;
        do {
            atomicIntegerFieldUpdater = decisionUpdater;
            decision = atomicIntegerFieldUpdater.get(this);
            if (decision != 0) {
                // 1: the caller has suspended, so resume it directly
                if (decision == 1) {
                    Continuation continuation = AppContext.intercept(delegate);
                    CoroutineLauncher.resume(rv.G(obj), continuation);
                    return;
                } else {
                    io.sentry.android.replay.capture.l.i("Already resumed");
                    return;
                }
            }
        } while (!atomicIntegerFieldUpdater.compareAndSet(this, decision, 2));
    }

    public ResumeOnceContinuation(CoroutineContext coroutineContext, Continuation continuation) {
        super(coroutineContext, continuation);
    }
}
