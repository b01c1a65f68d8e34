/*
 * Forwards each Lifecycle.Observer it receives, together with the stored ActivityLifecycle, to one
 * of six static ActivityLifecycle helpers, chosen by the mode fixed at construction. The value is
 * cast on entry, so an object of another type throws ClassCastException before any helper runs.
 */
package unnamed;

import com.smaato.sdk.core.lifecycle.ActivityLifecycle;
import com.smaato.sdk.core.lifecycle.Lifecycle;
import com.smaato.sdk.core.util.fi.Consumer;

public final class LifecycleObserverConsumer implements Consumer {
    public final ActivityLifecycle lifecycle;
    public final int mode;

    public LifecycleObserverConsumer(ActivityLifecycle activityLifecycle, int i) {
        this.mode = i;
        this.lifecycle = activityLifecycle;
    }

    @Override // com.smaato.sdk.core.util.fi.Consumer
    public final void accept(Object obj) {
        ActivityLifecycle lifecycle = this.lifecycle;
        Lifecycle.Observer it = (Lifecycle.Observer) obj;
        // Modes 0 to 4 are explicit; every other value, including negative ones, reaches the sixth
        // helper.
        switch (this.mode) {
            case 0:
                ActivityLifecycle.d(lifecycle, it);
                return;
            case 1:
                ActivityLifecycle.f(lifecycle, it);
                return;
            case 2:
                ActivityLifecycle.a(lifecycle, it);
                return;
            case 3:
                ActivityLifecycle.e(lifecycle, it);
                return;
            case 4:
                ActivityLifecycle.b(lifecycle, it);
                return;
            default:
                ActivityLifecycle.c(lifecycle, it);
                return;
        }
    }
}
