/*
 * Binds an analytics object, a media source and a period id to a kind code. When the callback a_7
 * is invoked with a listener, it forwards all four values to one of three static methods on d,
 * chosen by that code.
 */
package unnamed;

public final class AnalyticsEventForwarder implements com.zmaticoo.sdk.video.exo.util.m {
    public final int kind;
    public final com.zmaticoo.sdk.video.exo.analytics.a analytics;
    public final com.zmaticoo.sdk.video.exo.source.j mediaSource;
    public final com.zmaticoo.sdk.video.exo.source.o mediaPeriodId;

    public AnalyticsEventForwarder(com.zmaticoo.sdk.video.exo.analytics.a analytics,
            com.zmaticoo.sdk.video.exo.source.j mediaSource, com.zmaticoo.sdk.video.exo.source.o mediaPeriodId, int i) {
        this.kind = i;
        this.analytics = analytics;
        this.mediaSource = mediaSource;
        this.mediaPeriodId = mediaPeriodId;
    }

    @Override // com.zmaticoo.sdk.video.exo.util.m
    public final void a_7(Object obj) {
        int i = this.kind;
        com.zmaticoo.sdk.video.exo.source.o mediaPeriodId = this.mediaPeriodId;
        // The argument must be an analytics.b instance; anything else throws ClassCastException
        // before any dispatch happens.
        com.zmaticoo.sdk.video.exo.analytics.b listener = (com.zmaticoo.sdk.video.exo.analytics.b) obj;
        switch (i) {
            case 0:
                com.zmaticoo.sdk.video.exo.analytics.d.b(this.analytics, this.mediaSource, mediaPeriodId, listener);
                return;
            case 1:
                com.zmaticoo.sdk.video.exo.analytics.d.c(this.analytics, this.mediaSource, mediaPeriodId, listener);
                return;
            // Every kind other than 0 and 1 lands here.
            default:
                com.zmaticoo.sdk.video.exo.analytics.d.a(this.analytics, this.mediaSource, mediaPeriodId, listener);
                return;
        }
    }
}
