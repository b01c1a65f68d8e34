/*
 * Sends a payload map to the callable cloud function "validate2" and suspends until the call
 * returns its result.
 */
package unnamed

import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import kotlinx.coroutines.tasks.await

//Calls function for server side validation cloud function
internal class ValidateCallFunction(private val payload: HashMap<String, Any>) {
    /**
     * await suspends until the Task finishes and rethrows its failure, so callers must handle
     * errors from the function.
     */
    suspend fun invoke(): HttpsCallableResult {
        return FirebaseFunctions.getInstance().getHttpsCallable("validate2").call(payload).await()
    }
}
