/*
 * Runs one of two jobs against the view it holds. Kind 0 calls p once if y returns true. Any other
 * kind computes a percentage from the duration and position of o, passes it on, and reposts itself
 * on the view every 16 ms.
 */
package unnamed;

public final class PlaybackTrackingTask implements Runnable {
    public final int kind;
    public final com.explorestack.iab.vast.activity.e view;

    public PlaybackTrackingTask(com.explorestack.iab.vast.activity.e view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final void run() {
        int i = this.kind;
        com.explorestack.iab.vast.activity.e view = this.view;
        switch (i) {
            case 0:
                if (view.y()) {
                    view.p();
                    return;
                }
                return;
            default:
                String tag = view.b;
                try {
                    if (view.y() && view.o.isPlaying()) {
                        int duration = view.o.getDuration();
                        int currentPosition = view.o.getCurrentPosition();
                        // Positions of 0 or less are skipped. The share is position * 100 /
                        // duration in float, so 2500 of 10000 gives 25.0, and a zero duration with
                        // a positive position gives Infinity.
                        if (currentPosition > 0) {
                            float f = (((float) currentPosition) * 100.0f) / ((float) duration);
                            view.Q.a(duration, currentPosition, f);
                            view.R.a(duration, currentPosition, f);
                            view.V.a(duration, currentPosition, f);
                            // Anything past 105 percent, meaning the position runs beyond the
                            // duration by over five percent, is logged as a hang and passed to the
                            // static s.
                            if (f > 105.0f) {
                                LogUtil.logError(tag, "Playback tracking: video hang detected");
                                com.explorestack.iab.vast.activity.e.s(view);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.logError(tag, "Playback tracking exception: %s", ex.getMessage());
                }
                // Placed outside the try, so the loop is rescheduled even after an exception;
                // nothing in run stops it.
                view.postDelayed(this, 16L);
                return;
        }
    }
}
