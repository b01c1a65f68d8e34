/*
 * Runs one of four analytics callbacks for each listener in a media3 ListenerSet, passing along a
 * stored event time and boolean. The constructor fixes mode, eventTime and flag, and invoke is
 * then called once per registered listener. Each call forwards the same two stored values and the
 * listener to a static DefaultAnalyticsCollector method chosen by mode.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

/**
 * One class serves four events: mode picks the collector method, so each instance stands for a
 * single event kind.
 */
public final class AnalyticsEventRunner implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final boolean flag;
    public final int mode;

    public AnalyticsEventRunner(AnalyticsListener.EventTime eventTime, int n, boolean flag) {
        this.mode = n;
        this.eventTime = eventTime;
        this.flag = flag;
    }

    @Override
    public void invoke(Object obj) {
        switch (mode) {
            case 0: {
                AnalyticsListener listener = (AnalyticsListener) obj;
                DefaultAnalyticsCollector.J(this.eventTime, this.flag, listener);
                break;
            }
            case 1: {
                AnalyticsListener listener = (AnalyticsListener) obj;
                DefaultAnalyticsCollector.j(eventTime, flag, listener);
                break;
            }
            case 2: {
                AnalyticsListener listener = (AnalyticsListener) obj;
                DefaultAnalyticsCollector.S(eventTime, flag, listener);
                break;
            }
            // Any mode other than 0, 1 or 2 ends here, including negative values.
            default: {
                AnalyticsListener listener = (AnalyticsListener) obj;
                DefaultAnalyticsCollector.K(eventTime, flag, listener);
                break;
            }
        }
    }
}
