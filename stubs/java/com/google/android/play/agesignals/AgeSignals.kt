// Stand-in for Play Age Signals (com.google.android.play:age-signals), which no reachable registry
// serves: only the members the app calls. There is no Play Store here, so every check fails and
// the app applies its own default.
package com.google.android.play.agesignals

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class AgeSignalsRequest private constructor() {
    class Builder {
        fun build() = AgeSignalsRequest()
    }
    companion object { @JvmStatic fun builder() = Builder() }
}

class AgeSignalsResult(private val status: Int?, private val upper: Int?) {
    fun userStatus(): Int? = status
    fun ageUpper(): Int? = upper
}

interface AgeSignalsManager {
    fun checkAgeSignals(request: AgeSignalsRequest): Task<AgeSignalsResult>
}

object AgeSignalsManagerFactory {
    @JvmStatic
    fun create(context: Context): AgeSignalsManager = object : AgeSignalsManager {
        override fun checkAgeSignals(request: AgeSignalsRequest): Task<AgeSignalsResult> =
            Tasks.forException(IllegalStateException("Play age signals are not available on this device"))
    }
}
