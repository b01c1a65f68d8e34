/*
 * Immutable pair of an init fetch outcome and a fetchType label. The outcome is a Result holding
 * either an SDKInitResponse or an InitError. Two instances are equal only when both fields are
 * equal. copy$default lets a caller replace either field while keeping the other.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.Init;
import com.moloco.sdk.internal.Result;

import unnamed.ExceptionLogger;
import unnamed.Intrinsics;

public final class FetchState {
    public final Result<Init.SDKInitResponse, InitError> sdkInitResult;
    public final String fetchType;

    public FetchState(Result<Init.SDKInitResponse, InitError> sdkInitResult, String fetchType) {
        this.sdkInitResult = sdkInitResult;
        this.fetchType = fetchType;
    }

    /**
     * Mask bit 1 keeps the current sdkInitResult and bit 2 keeps the current fetchType. For
     * example, mask 3 with any arguments yields a FetchState equal to the original.
     */
    public static FetchState copy$default(FetchState fetchState, Result result, String fetchType, int i, Object marker) {
        if ((i & 1) != 0) {
            result = fetchState.sdkInitResult;
        }
        if ((i & 2) != 0) {
            fetchType = fetchState.fetchType;
        }
        return fetchState.copy(result, fetchType);
    }

    public final Result<Init.SDKInitResponse, InitError> component1() {
        return this.sdkInitResult;
    }

    public final String component2() {
        return this.fetchType;
    }

    public final FetchState copy(Result<Init.SDKInitResponse, InitError> sdkInitResult, String fetchType) {
        return new FetchState(sdkInitResult, fetchType);
    }

    public final String getFetchType() {
        return this.fetchType;
    }

    public final Result<Init.SDKInitResponse, InitError> getSdkInitResult() {
        return this.sdkInitResult;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FetchState)) {
            return false;
        }
        FetchState fetchState = (FetchState) other;
        if (!Intrinsics.areEqual(this.sdkInitResult, fetchState.sdkInitResult)) {
            return false;
        }
        return Intrinsics.areEqual(this.fetchType, fetchState.fetchType);
    }

    public int hashCode() {
        // Combines the fields as 31 * result hash + fetchType hash, so result hash 2 and fetchType
        // hash 5 give 67. Both fields are used, matching equals.
        return this.fetchType.hashCode() + (this.sdkInitResult.hashCode() * 31);
    }

    /**
     * Writes the sdkInitResult part itself, then hands fetchType and ')' to
     * ExceptionLogger.appendClosing to finish the text.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FetchState(sdkInitResult=");
        sb.append(this.sdkInitResult);
        sb.append(", fetchType=");
        return ExceptionLogger.appendClosing(sb, this.fetchType, ')');
    }
}
