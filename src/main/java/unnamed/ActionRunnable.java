/*
 * Packages an a2 target and a fixed action code into a Runnable, so that running it later calls
 * exactly one of seven static methods on a2 with that target.
 */
package unnamed;

import com.applovin.impl.a2;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final a2 target;

    public ActionRunnable(a2 target, int i) {
        this.action = i;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        a2 target = this.target;
        // Codes 0 through 5 each pick their own method; any other value, negatives included, falls
        // through to J.
        switch (action) {
            case 0:
                a2.F(target);
                return;
            case 1:
                a2.L(target);
                return;
            case 2:
                a2.G(target);
                return;
            case 3:
                a2.I(target);
                return;
            case 4:
                a2.E(target);
                return;
            case 5:
                a2.C(target);
                return;
            default:
                a2.J(target);
                return;
        }
    }
}
