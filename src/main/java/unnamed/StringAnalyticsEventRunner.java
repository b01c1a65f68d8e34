/*
 * Runs one of two analytics callbacks for each listener in a ListenerSet, passing along a stored
 * event time and string. mode picks which static DefaultAnalyticsCollector method gets eventTime,
 * name and the listener.
 */
package unnamed;

import io.bidmachine.media3.common.util.ListenerSet;
import io.bidmachine.media3.exoplayer.analytics.AnalyticsListener;
import io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class StringAnalyticsEventRunner implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final String name;
    public final int mode;

    /**
     * The arguments come in a different order from AnalyticsEventRunner: the string comes before
     * mode here.
     */
    public StringAnalyticsEventRunner(AnalyticsListener.EventTime eventTime, String string, int n) {
        this.mode = n;
        this.eventTime = eventTime;
        this.name = string;
    }

    @Override
    public void invoke(Object obj) {
        // Only mode 0 goes to i0. Every other value goes to T.
        switch (mode) {
            case 0: {
                AnalyticsListener listener = (AnalyticsListener) obj;
                DefaultAnalyticsCollector.i0(eventTime, name, listener);
                break;
            }
            default: {
                AnalyticsListener listener = (AnalyticsListener) obj;
                DefaultAnalyticsCollector.T(eventTime, name, listener);
                break;
            }
        }
    }
}
