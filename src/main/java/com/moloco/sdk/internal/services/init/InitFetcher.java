/*
 * Declares a suspending fetch of SDK init data for an app key, given mediation details and a
 * metrics recorder, with the result delivered through the Continuation. It also exposes a
 * TIMEOUT_MILLIS value of 3000, repeated on the Defaults singleton.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.acm.recorder.MetricsRecorder;
import com.moloco.sdk.publisher.MediationInfo;

import kotlin.coroutines.Continuation;

public interface InitFetcher {
    public static final long TIMEOUT_MILLIS = 3000;
    public static final Defaults DEFAULTS = Defaults.INSTANCE;

    Object fetchInit(String appKey, MediationInfo mediationInfo, MetricsRecorder metricsRecorder, Continuation continuation);

    public static final class Defaults {
        public static final long TIMEOUT_MILLIS = 3000;
        public static final Defaults INSTANCE = new Defaults();
    }
}
