/*
 * Decides whether a failed init request should be retried by inspecting the error carried in a
 * Result value. Only HTTP errors can stop a retry, and only when their status is a 4xx other than
 * the two retryable client codes.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.Init;
import com.moloco.sdk.internal.Result;

import unnamed.HttpStatus;

public final class InitRetryPolicy {

    public static final String TAG = "InitService";

    // Client errors (4xx) are final, except for the two statuses that are worth retrying.
    public static final boolean isRetryableStatus(int i) {
        HttpStatus defaultStatus = HttpStatus.DEFAULT;
        // For example, 200 and 503 are retryable because they fall outside 400–499. Any other 4xx
        // returns false unless it equals one of the two listed codes.
        return i == HttpStatus.RETRYABLE_CLIENT_ERROR.code || i == HttpStatus.OTHER_RETRYABLE_CLIENT_ERROR.code || i < 400 || i >= 500;
    }

    public static final boolean shouldRetry(Result.ResultValue<Init.SDKInitResponse, InitError> result) {
        // Any value that is not an HttpError is treated as retryable.
        if (!(result.getValue() instanceof InitError.HttpError)) {
            return true;
        }
        return isRetryableStatus(((InitError.HttpError) result.getValue()).getStatusCode());
    }
}
