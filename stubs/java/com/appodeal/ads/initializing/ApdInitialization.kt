// Stand-in for the Appodeal ads SDK's initialisation callback (com.appodeal.ads.initializing): only
// the members the app calls.
package com.appodeal.ads.initializing

/** Why an ad network failed to start. */
open class ApdInitializationError(message: String) : Exception(message)

fun interface ApdInitializationCallback {
    fun onInitializationFinished(errors: List<ApdInitializationError>?)
}
