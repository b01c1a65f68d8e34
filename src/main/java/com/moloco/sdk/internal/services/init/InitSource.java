/*
 * Declares a source of SDK init data that fetches a response for an app key and mediation info,
 * loads a cached response by suspending call, and exposes the current response synchronously.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.Init;
import com.moloco.sdk.publisher.MediationInfo;

import kotlin.coroutines.Continuation;

public interface InitSource {
    Object fetchInit(String appKey, MediationInfo mediationInfo, Continuation continuation);

    Init.SDKInitResponse getSdkInitResponse();

    Object loadCachedResponse(Continuation continuation);
}
