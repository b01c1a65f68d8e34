/*
 * Runnable that passes a captured worker to one of two static methods, chosen by an int fixed at
 * construction.
 */
package unnamed;

public final class TrackerRunnable implements Runnable {
    public final int type;
    public final com.my.tracker.obfuscated.p0 worker;

    public TrackerRunnable(com.my.tracker.obfuscated.p0 worker, int type) {
        this.type = type;
        this.worker = worker;
    }

    @Override
    public final void run() {
        // 0 calls b; any other value, negative ones included, calls c.
        switch (type) {
            case 0:
                com.my.tracker.obfuscated.p0.b(worker);
                break;
            default:
                com.my.tracker.obfuscated.p0.c(worker);
                break;
        }
    }
}
