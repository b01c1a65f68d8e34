/*
 * A Runnable that calls one of six static methods on the AppLovin sdk object it was built with.
 * The choice is fixed by mode when the task is built.
 */
package unnamed;

import com.applovin.impl.k2;
import com.applovin.impl.n8;
import com.applovin.impl.sdk.k;

public final class AppLovinTask implements Runnable {

    public final k sdk;

    public final int mode;

    public AppLovinTask(final int mode, final k sdk) {
        this.sdk = sdk;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Modes 0 to 3 go to k, 4 to k2, and any other value to n8.
        switch (mode) {
            case 0: k.j(sdk); break;
            case 1: k.i(sdk); break;
            case 2: k.k(sdk); break;
            case 3: k.l(sdk); break;
            case 4: k2.c(sdk); break;
            default: n8.e(sdk); break;
        }
    }
}
