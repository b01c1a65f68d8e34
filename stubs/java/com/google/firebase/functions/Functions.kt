// Stand-in for Firebase Cloud Functions (com.google.firebase:firebase-functions), which no
// reachable registry serves: only the members the app calls. There is no server here, so every
// call fails.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class HttpsCallableResult(val data: Any?)

class HttpsCallableReference(val name: String) {
    fun call(data: Any?): Task<HttpsCallableResult> =
        Tasks.forException(IllegalStateException("Cloud function $name is not reachable"))
}

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()
        @JvmStatic fun getInstance() = instance
    }
}
