/*
 * Runnable that passes a captured connection and listener to one of three static methods, chosen
 * by an int fixed at construction.
 */
package unnamed;

import com.ironsource.se$a;

public final class ControllerRunnable implements Runnable {
    public final int type;
    public final com.ironsource.de connection;
    public final com.ironsource.je listener;

    /**
     * This two-argument form always sets type 2, which lands in the default branch, so run calls
     * se$a.b.
     */
    public ControllerRunnable(com.ironsource.de connection, com.ironsource.je listener) {
        type = 2;
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Values 0 and 1 choose their own calls, and any other value goes to the default.
        switch (type) {
            case 0:
                com.ironsource.re.j(connection, listener);
                break;
            case 1:
                com.ironsource.se.h(connection, listener);
                break;
            default:
                se$a.b(connection, listener);
                break;
        }
    }

    /**
     * Takes listener before connection, the reverse of the other constructor, so the overloads are
     * told apart by argument order as well as by count.
     */
    public ControllerRunnable(com.ironsource.je listener, com.ironsource.de connection, int type) {
        this.type = type;
        this.listener = listener;
        this.connection = connection;
    }
}
