/*
 * Delayed task that, when run, passes its kotlinx.coroutines.b object to the callback's resume.
 * The delay goes to DelayedTaskBase, and toString appends the callback to the base description.
 */
package unnamed;

public final class ScheduledResumeTask extends DelayedTaskBase {
    public final kotlinx.coroutines.b disposable;
    public final ResumeCallback callback;

    public ScheduledResumeTask(kotlinx.coroutines.b disposable, long delayms, ResumeCallback callback) {
        super(delayms);
        this.disposable = disposable;
        this.callback = callback;
    }

    public final void run() {
        this.callback.resume(this.disposable);
    }

    public final String toString() {
        return super.toString() + this.callback;
    }
}
