package com.torbera.commons

import android.app.Application
import android.content.Context
import com.torbera.data.Loader
import java.util.concurrent.atomic.AtomicReference

/** The Application: the singleton that the rest of the app reaches as the app context. */
class MyApplication : Application() {
    @Volatile var isBusy = false
    @Volatile var isPaused = false
    @Volatile var isCancelled = false

    override fun onCreate() {
        super.onCreate()
        current = this
        contextRef.set(this)
        instanceRef = this
        Loader.mGetApplication = { current }
    }

    companion object {
        @JvmStatic lateinit var current: MyApplication
            private set

        @JvmField val contextRef = AtomicReference<Context>()

        @JvmStatic var instanceRef: MyApplication? = null
            private set

        @JvmStatic fun instance(): MyApplication = current

        /** The context that activities attach; the app keeps the system's configuration. */
        @JvmStatic fun wrapContext(base: Context): Context = base
    }
}
