/*
 * Declares suspending operations to load, refresh and save SDK init responses under a CacheKey,
 * each reporting to a MetricsRecorder, plus a call that clears expired entries. The Factory
 * singleton builds the concrete repository from SharedPreferences.
 */
package com.moloco.sdk.internal.services.init;

import android.content.SharedPreferences;

import com.moloco.sdk.Init;
import com.moloco.sdk.acm.recorder.MetricsRecorder;
import com.moloco.sdk.internal.scheduling.AppSchedulers;

import kotlin.coroutines.Continuation;

public interface InitRepository {
    public static final Factory FACTORY = Factory.INSTANCE;

    Object clearExpired(Continuation continuation);

    Object loadInitResponse(CacheKey cacheKey, MetricsRecorder metricsRecorder, Continuation continuation);

    Object refreshInitResponse(CacheKey cacheKey, MetricsRecorder metricsRecorder, Continuation continuation);

    Object saveInitResponse(CacheKey cacheKey, MetricsRecorder metricsRecorder, Init.SDKInitResponse response, Continuation continuation);

    public static final class Factory {
        public static final Factory INSTANCE = new Factory();

        /**
         * Returns a new InitRepositoryImpl on each call, backed by the given preferences and
         * running on the IO dispatcher from AppSchedulers.
         */
        public final InitRepository create(SharedPreferences preferences) {
            return new InitRepositoryImpl(preferences, AppSchedulers.dispatchers().getIo());
        }
    }
}
