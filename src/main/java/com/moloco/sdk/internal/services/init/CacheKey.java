/*
 * Wraps an app key as a value type that identifies cached init data. Equality and hashing depend
 * only on appKey, so two keys built from the same string are interchangeable. copy and
 * copy$default produce new keys with either the same or a replacement app key. versionedKey
 * derives a key string from appKey plus a fixed version suffix.
 */
package com.moloco.sdk.internal.services.init;

import java.util.List;

import unnamed.EmptyHolder;
import unnamed.ExceptionLogger;
import unnamed.Intrinsics;
import unnamed.MessageBuilderTwo;

public final class CacheKey {
    public final String appKey;

    public CacheKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Bit 1 of the mask means the caller left out appKey, so the receiver's own appKey is reused.
     */
    public static CacheKey copy$default(CacheKey cacheKey, String appKey, int i, Object marker) {
        if ((i & 1) != 0) {
            appKey = cacheKey.appKey;
        }
        return cacheKey.copy(appKey);
    }

    public final String component1() {
        return this.appKey;
    }

    public final CacheKey copy(String appKey) {
        return new CacheKey(appKey);
    }

    public final String getAppKey() {
        return this.appKey;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheKey)) {
            return false;
        }
        CacheKey cacheKey = (CacheKey) other;
        return Intrinsics.areEqual(this.appKey, cacheKey.appKey);
    }

    public int hashCode() {
        return this.appKey.hashCode();
    }

    /**
     * Returns the shared EmptyHolder.EMPTY list whatever appKey holds.
     */
    public final List<String> keyParts() {
        return EmptyHolder.EMPTY;
    }

    public String toString() {
        return ExceptionLogger.appendClosing(new StringBuilder("CacheKey(appKey="), this.appKey, ')');
    }

    /**
     * Joins appKey with the fixed "___v1" suffix through MessageBuilderTwo.concat, using a fresh
     * StringBuilder on each call.
     */
    public final String versionedKey() {
        StringBuilder sb = new StringBuilder();
        return MessageBuilderTwo.concat(this.appKey, "___v1", sb);
    }
}
