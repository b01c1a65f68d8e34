/*
 * Lets a coroutine disposable handle cancel a scheduled task: dispose cancels the future without
 * interrupting it if it is already running, and toString shows the wrapped future.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;
import kotlinx.coroutines.DisposableHandle;

public final class ScheduledFutureHandle implements DisposableHandle {
    public final ScheduledFuture future;

    public ScheduledFutureHandle(ScheduledFuture scheduledFuture) {
        super();
        future = scheduledFuture;
    }

    @Override
    public void dispose() {
        future.cancel(false);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DisposableFutureHandle[");
        sb.append(future);
        sb.append(']');
        return sb.toString();
    }
}
