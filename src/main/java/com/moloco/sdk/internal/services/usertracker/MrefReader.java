/*
 * Declares two suspending reads of the mref value.
 */
package com.moloco.sdk.internal.services.usertracker;

import kotlin.coroutines.Continuation;

public interface MrefReader {
    Object readMref(Continuation continuation);

    Object readMrefOrNull(Continuation continuation);
}
