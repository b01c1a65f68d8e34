/*
 * A Runnable that calls one of two static IronSource helpers on the stored object, chosen by mode.
 */
package unnamed;

import com.ironsource.fe;
import com.ironsource.re;
import com.ironsource.re$b;

public final class IronSourceTask implements Runnable {

    public final int mode;
    public final fe sdk;

    public IronSourceTask(fe sdk, int mode) {
        this.mode = mode;
        this.sdk = sdk;
    }

    @Override
    public void run() {
        // Only mode 0 calls re.d. Any other value calls re$b.c.
        switch (mode) {
            case 0:
                re.d(sdk);
                return;
            default:
                re$b.c(sdk);
                return;
        }
    }

}
