package io.sentry.android.replay.capture;

/** Stand-in for the crash reporter's logger that Loader calls: it writes the message to the log. */
public final class l {
    public static void f(String message) {
        android.util.Log.w("Sentry", message);
    }

    public static void i(String message) {
        android.util.Log.i("Sentry", message);
    }
}
