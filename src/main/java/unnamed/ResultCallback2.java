/*
 * Adapts three static xa0 calls to the xd1 callback shape. invoke casts its argument to te and
 * passes it, with the stored source and enabled flag, to the helper chosen by mode.
 */
package unnamed;

import yads.re;
import yads.te;
import yads.xa0;
import yads.xd1;

public final class ResultCallback2 implements xd1 {
    public final int mode;
    public final re source;
    public final boolean enabled;

    public ResultCallback2(int mode, re source, boolean enabled) {
        this.mode = mode;
        this.source = source;
        this.enabled = enabled;
    }

    @Override // yads.xd1
    public final void invoke(Object target) {
        // Modes 0 and 1 map to different helpers, and every other value maps to the third. A
        // target that is not a te fails the cast in every mode.
        switch (mode) {
            case 0: {
                boolean enabled = this.enabled;
                te entry = (te) target;
                xa0.b(source, enabled, entry);
                break;
            }
            case 1: {
                boolean enabled = this.enabled;
                te entry = (te) target;
                xa0.a(source, enabled, entry);
                break;
            }
            default: {
                boolean enabled = this.enabled;
                te entry = (te) target;
                xa0.c(source, enabled, entry);
                break;
            }
        }
    }
}
