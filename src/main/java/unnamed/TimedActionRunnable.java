/*
 * Runnable that passes the stored target and time to one static method of V2$a chosen by variant.
 * Variant 0 calls h, 1 calls f, 2 calls i, and any other value calls e.
 */
package unnamed;

import com.ironsource.V0;
import com.ironsource.V2$a;

public final class TimedActionRunnable implements Runnable {
    public final int variant;
    public final V0 target;
    /**
     * Passed unchanged to whichever method the variant selects.
     */
    public final long time;

    public TimedActionRunnable(V0 target, long time, int variant) {
        this.variant = variant;
        this.target = target;
        this.time = time;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            default: {
                V2$a.e(this.target, this.time);
                return;
            }
            case 0: {
                V2$a.h(this.target, this.time);
                return;
            }
            case 1: {
                V2$a.f(this.target, this.time);
                return;
            }
            case 2: 
        }
        V2$a.i(this.target, this.time);
    }
}
