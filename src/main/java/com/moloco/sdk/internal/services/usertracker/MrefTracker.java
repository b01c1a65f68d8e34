/*
 * Keeps the mref string in a PreferenceStore under one fixed key, so set, get and clear all act on
 * the same entry. Each method makes one suspending store call and passes the Continuation through.
 */
package com.moloco.sdk.internal.services.usertracker;

import com.moloco.sdk.internal.services.PreferenceStore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import unnamed.CoroutineSingletons;

public final class MrefTracker implements MrefStorage {
    public final PreferenceStore store;

    public MrefTracker(PreferenceStore store) {
        this.store = store;
    }

    @Override // com.moloco.sdk.internal.services.usertracker.MrefStorage
    public Object clearMref(Continuation continuation) {
        Object result = this.store.remove("com.moloco.sdk.mref", continuation);
        // If the store call suspended, the COROUTINE_SUSPENDED marker is returned so the caller
        // waits to be resumed. Otherwise the store's result is dropped and Unit is returned.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    @Override // com.moloco.sdk.internal.services.usertracker.MrefStorage
    public Object getMref(Continuation continuation) {
        // Returns the store's result as is, including the suspension marker.
        return this.store.getString("com.moloco.sdk.mref", continuation);
    }

    @Override // com.moloco.sdk.internal.services.usertracker.MrefStorage
    public Object setMref(String mref, Continuation continuation) {
        Object result = this.store.putString("com.moloco.sdk.mref", mref, continuation);
        // Uses the same suspension handling as clearMref: the marker is forwarded, and any other
        // result becomes Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
