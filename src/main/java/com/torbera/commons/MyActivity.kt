/*
 * Base activity that wraps its base context with MyApplication.wrapContext and falls back to the
 * unwrapped context if that throws. Both overrides are final.
 */
package com.torbera.commons

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import unnamed.AppContext

abstract class MyActivity : AppCompatActivity() {

    final override fun attachBaseContext(base: Context?) {
        try {
            // A null base is passed through unwrapped, and a throw from AppContext.instance also
            // lands in the fallback.
            super.attachBaseContext(base?.let {
                // Resolve the shared instance before wrapping the context
                AppContext.instance
                MyApplication.wrapContext(it)
            })
        } catch (_: Throwable) {
            super.attachBaseContext(base)
        }
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

}
