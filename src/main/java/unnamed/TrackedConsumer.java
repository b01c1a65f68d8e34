/*
 * Captures a source, a tag and two long values, and on each invocation passes them with the
 * received argument to one of two static yads.xa0 helpers chosen by mode.
 */
package unnamed;

import yads.xd1;

public final class TrackedConsumer implements xd1 {
    public final int mode;
    public final yads.re source;
    public final String tag;
    public final long start;
    public final long end;

    public TrackedConsumer(yads.re source, String tag, long start, long end, int mode) {
        this.mode = mode;
        this.source = source;
        this.tag = tag;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void invoke(Object obj) {
        // Mode 0 uses b and every other mode uses a; the argument is cast in both branches.
        switch (this.mode) {
            case 0:
                yads.xa0.b(this.source, this.tag, this.start, this.end, (yads.te) obj);
                return;
            default:
                yads.xa0.a(this.source, this.tag, this.start, this.end, (yads.te) obj);
                return;
        }
    }
}
