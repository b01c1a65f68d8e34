/*
 * Binds a SessionManager and a mode so that execute, given a Context, calls one of three static
 * SessionManager helpers.
 */
package unnamed;

import android.content.Context;

import io.bidmachine.Executable;
import io.bidmachine.SessionManager;

public final class SessionExecutable implements Executable {
    public final int mode;
    public final SessionManager manager;

    public SessionExecutable(SessionManager sessionManager, int i) {
        this.mode = i;
        this.manager = sessionManager;
    }

    @Override // io.bidmachine.Executable
    public final void execute(Object argument) {
        int i = this.mode;
        SessionManager sessionManager = this.manager;
        // The argument must be a Context; anything else fails this cast before any helper runs.
        Context context = (Context) argument;
        // Modes 0 and 1 select their own helpers, and every other value selects the third.
        switch (i) {
            case 0:
                SessionManager.b(sessionManager, context);
                return;
            case 1:
                SessionManager.c(sessionManager, context);
                return;
            default:
                SessionManager.a(sessionManager, context);
                return;
        }
    }
}
