/*
 * Passes the result of ad SDK initialization to a waiting consent holder. Success needs an empty
 * or null error list, and Appodeal must also report itself initialized for each of the four type
 * flags checked below.
 */
package unnamed;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;
import java.util.List;

public final class AppodealInitCallback implements ApdInitializationCallback {
    public final ConsentActivityHolder continuation;

    public AppodealInitCallback(ConsentActivityHolder continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onInitializationFinished(List errors) {
        // Any error, or any of the four flags not yet initialized, makes the result false.
        boolean initialized = (errors == null || errors.isEmpty()) && Appodeal.isInitialized(128) && Appodeal.isInitialized(256) && Appodeal.isInitialized(64) && Appodeal.isInitialized(512) ? true : false;
        // Errors are recorded only on failure. A null list with a flag not ready resumes false and
        // records nothing.
        if((!initialized) && errors != null) {
            Iterator iterator = errors.iterator();
            while(iterator.hasNext()) {
                Object error = iterator.next();
                ((ApdInitializationError)error).getMessage();
                // Each error is cast to Throwable and sent to Crashlytics as a non-fatal
                // exception.
                FirebaseCrashlytics.getInstance().recordException(((Throwable)error));
            }
        }

        // The holder is resumed once per callback, after any errors have been recorded.
        this.continuation.resume(initialized);
    }
}
