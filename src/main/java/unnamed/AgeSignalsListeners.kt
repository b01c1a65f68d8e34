package unnamed

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** A task's result handed to a function (kind 11: the age-signals result). */
class FunctionSuccessListener(val function: (Any?) -> Any?, val kind: Int) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}

/** A failed task (kind 21: the age-signals check, which falls back to the adult default). */
class TaskFailureListener(val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        AgeSignalsConsent.INSTANCE.onCheckFailed(e)
    }
}

/** Resumes a caller of AgeSignalsConsent.checkUserAccess once the consent is known. */
class ResumeConsentCallback(val continuation: Continuation<Unit>) : (AdTargetingType, AccessStatus) -> Unit {
    override fun invoke(consent: AdTargetingType, status: AccessStatus) {
        continuation.resume(Unit)
    }
}
