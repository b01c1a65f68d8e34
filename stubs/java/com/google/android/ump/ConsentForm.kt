// Stand-in for Google's User Messaging Platform consent form (com.google.android.ump), which no
// reachable registry serves: only the members the app calls.
package com.google.android.ump

/** Why a consent form failed. */
class FormError(val errorCode: Int, val message: String)

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}
