/*
 * Serializes a user ad interaction extension to bytes and returns them as a Base64 string built by
 * Android's Base64 with the caller's flags.
 */
package com.moloco.sdk.internal.services.proto;

import android.util.Base64;

import com.moloco.sdk.UserIntent;

public final class Base64Encoder implements UserIntentEncoder {

    @Override // com.moloco.sdk.internal.services.proto.UserIntentEncoder
    public String encode(UserIntent.UserAdInteractionExt ext, int flags) {
        // The flags go straight to Base64.encodeToString, so they control the padding, line
        // wrapping and alphabet of the output.
        String encodeToString = Base64.encodeToString(ext.toByteArray(), flags);
        return encodeToString;
    }
}
