/*
 * Consumes a Handler on behalf of a ProcessLifecycleOwner. It passes the owner and the handler to
 * static method b when the kind code is 0, and to a for any other code.
 */
package unnamed;

import android.os.Handler;

import com.smaato.sdk.core.lifecycle.ProcessLifecycleOwner;
import com.smaato.sdk.core.util.fi.Consumer;

public final class ProcessLifecycleConsumer implements Consumer {
    public final int kind;
    public final ProcessLifecycleOwner owner;

    public ProcessLifecycleConsumer(ProcessLifecycleOwner processLifecycleOwner, int i) {
        this.kind = i;
        this.owner = processLifecycleOwner;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        ProcessLifecycleOwner processLifecycleOwner = this.owner;
        // The accepted value must be a Handler; the cast runs before the switch.
        Handler handler = (Handler) obj;
        switch (kind) {
            case 0:
                ProcessLifecycleOwner.b(processLifecycleOwner, handler);
                return;
            default:
                ProcessLifecycleOwner.a(processLifecycleOwner, handler);
                return;
        }
    }
}
