/*
 * Resumes a waiting consent holder with true when the consent form closes without an error, and
 * with false otherwise.
 */
package unnamed;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final ConsentActivityHolder continuation;

    public ConsentDismissListener(ConsentActivityHolder continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onConsentFormDismissed(FormError error) {
        boolean succeeded;
        if(error != null) {
            // Only whether an error is present decides the result; its message does not affect it.
            error.getMessage();
        }

        if(error == null) {
            succeeded = true;
        }
        else {
            succeeded = false;
        }

        this.continuation.resume(succeeded);
    }
}
