package unnamed

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

/** The consent form's end for whoever waits on the holder (CoroutineTask2 kind 0): true once it is dismissed without an error. */
class ConsentFormCallback(private val holder: AdCallbackHolder) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(error: FormError?) {
        holder.complete(error == null)
    }
}
