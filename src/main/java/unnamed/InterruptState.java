package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.DisposableHandle;

/**
 * Lets a cancelled coroutine interrupt the thread that runs its blocking call. State 0: working,
 * 1: finished, 2: interrupting, 3: interrupted.
 */
public final class InterruptState implements Function1<Throwable, Unit> {
    public static final AtomicIntegerFieldUpdater<InterruptState> stateUpdater =
            AtomicIntegerFieldUpdater.newUpdater(InterruptState.class, "state");

    private volatile int state;
    private final Thread targetThread = Thread.currentThread();
    public DisposableHandle completionHandle;

    public static void failInvalidState(int state) {
        throw new IllegalStateException("Illegal state " + state);
    }

    /** The job is cancelled: interrupt the thread while its call still runs. */
    @Override
    public Unit invoke(Throwable cause) {
        while (true) {
            int current = state;
            if (current != 0) return Unit.INSTANCE;
            if (stateUpdater.compareAndSet(this, 0, 2)) {
                targetThread.interrupt();
                state = 3;
                return Unit.INSTANCE;
            }
        }
    }

    /** The call returned: no interrupt may reach the thread after this. */
    public void release() {
        while (true) {
            int current = state;
            if (current == 0) {
                if (stateUpdater.compareAndSet(this, 0, 1)) break;
            } else if (current == 2) {
                Thread.onSpinWait();
            } else if (current == 3) {
                Thread.interrupted();
                break;
            } else {
                failInvalidState(current);
            }
        }
        if (completionHandle != null) completionHandle.dispose();
    }
}
