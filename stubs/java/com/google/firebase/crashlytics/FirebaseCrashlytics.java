package com.google.firebase.crashlytics;

import android.util.Log;

/** Stand-in for the crash-reporting SDK (not served by Maven Central): it writes what it is given to the log. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "recorded exception", throwable);
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
