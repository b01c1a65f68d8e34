/*
 * Analytics event that captures an event time and a playback exception, so that a ListenerSet can
 * send the same pair to every listener it holds.
 */
package unnamed;

import io.bidmachine.media3.common.PlaybackException;
import io.bidmachine.media3.common.util.ListenerSet;
import io.bidmachine.media3.exoplayer.analytics.AnalyticsListener;
import io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class PlaybackErrorEvent implements ListenerSet.Event {
    public final int type;
    public final AnalyticsListener.EventTime eventTime;
    public final PlaybackException exception;

    /**
     * The type decides which collector method is used, and it stays the same for every listener
     * this event reaches.
     */
    public PlaybackErrorEvent(AnalyticsListener.EventTime eventTime, PlaybackException exception, int type) {
        this.type = type;
        this.eventTime = eventTime;
        this.exception = exception;
    }

    @Override
    public final void invoke(Object listener) {
        // 0 calls r; any other value calls D.
        switch (type) {
            case 0:
                // Each listener passed in must be an AnalyticsListener, or the cast throws before
                // the call.
                DefaultAnalyticsCollector.r(eventTime, exception, (AnalyticsListener) listener);
                break;
            default:
                DefaultAnalyticsCollector.D(eventTime, exception, (AnalyticsListener) listener);
                break;
        }
    }
}
