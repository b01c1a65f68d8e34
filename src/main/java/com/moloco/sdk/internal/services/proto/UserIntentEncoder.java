/*
 * Declares how a user ad interaction extension is turned into a string under given flags.
 * EncoderDefaults supplies the default-argument entry point, which fills in flags when they are
 * left out and forwards to the encoder's encode.
 */
package com.moloco.sdk.internal.services.proto;

import com.moloco.sdk.UserIntent;

import unnamed.ErrorLog;

public interface UserIntentEncoder {
    String encode(UserIntent.UserAdInteractionExt ext, int flags);

    public static final class EncoderDefaults {
        // Fills in the default Base64 flags when the caller leaves them out.
        public static String encode$default(UserIntentEncoder userIntentEncoder, UserIntent.UserAdInteractionExt ext, int flags, int mask, Object marker) {
            // Only a null marker is handled. Any other marker is reported through ErrorLog and
            // yields null instead of an encoded string.
            if (marker == null) {
                // Mask bit 2 means flags were left out, so 10 replaces the passed value; otherwise
                // the given flags are kept.
                if ((mask & 2) != 0) {
                    flags = 10;
                }
                return userIntentEncoder.encode(ext, flags);
            }
            ErrorLog.report("Super calls with default arguments not supported in this target, function: encodeUserAdInteractionExt");
            return null;
        }
    }
}
