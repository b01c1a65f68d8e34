/*
 * Analytics event that captures an event time, a playback state and a play-when-ready flag, so
 * that a ListenerSet can send the same values to each of its listeners through one of three
 * collector methods.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class PlaybackStateEvent implements ListenerSet.Event {
    public final int type;
    public final AnalyticsListener.EventTime eventTime;
    public final int playbackState;
    public final boolean playWhenReady;

    /**
     * This three-argument form always sets type 1, which routes to v.
     */
    public PlaybackStateEvent(AnalyticsListener.EventTime eventTime, int playbackState, boolean playWhenReady) {
        type = 1;
        this.eventTime = eventTime;
        this.playbackState = playbackState;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public final void invoke(Object listener) {
        // 0 calls E, 1 calls v, and any other value calls N; in every case the listener is cast to
        // AnalyticsListener.
        switch (type) {
            case 0:
                DefaultAnalyticsCollector.E(eventTime, playbackState, playWhenReady, (AnalyticsListener) listener);
                break;
            case 1:
                DefaultAnalyticsCollector.v(eventTime, playbackState, playWhenReady, (AnalyticsListener) listener);
                break;
            default:
                DefaultAnalyticsCollector.N(eventTime, playbackState, playWhenReady, (AnalyticsListener) listener);
                break;
        }
    }

    /**
     * Takes the flag before the state, the reverse of the other constructor, so a call with
     * arguments in the wrong order will not compile instead of mixing the two up.
     */
    public PlaybackStateEvent(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState, int type) {
        this.type = type;
        this.eventTime = eventTime;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }
}
