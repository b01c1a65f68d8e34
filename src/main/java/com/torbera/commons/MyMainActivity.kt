/*
 * Abstract base for main activities that records the latest instance and whether it is resumed in
 * companion fields, set from each lifecycle callback. It also launches the system document
 * pickers. Each picker request stores the caller's ResultCallback in AppContext.instance before
 * launching. Results go to the MediaExtractorFactory handler registered for that launcher. If
 * launching fails, the stored callback receives (0, null) and is cleared. Every lifecycle override
 * swallows all Throwables.
 */
package com.torbera.commons

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import unnamed.AppContext
import unnamed.MediaExtractorFactory
import unnamed.ResultCallback
import unnamed.showToastOnMainThread

abstract class MyMainActivity : MyActivity() {
    // The coins sheet (CoinsBottomSheetFragment) once it builds; never read.
    private var pendingCallback: androidx.fragment.app.DialogFragment? = null

    /**
     * All four launchers are registered as property initializers, during construction; the
     * Activity Result API requires registration before the activity reaches STARTED.
     */
    private val startActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        MediaExtractorFactory(25)
    )

    private val openDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        MediaExtractorFactory(26)
    )

    private val createDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        MediaExtractorFactory(27)
    )

    private val openDocumentTreeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MediaExtractorFactory(28))

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // current is set only after super.onCreate returns normally; if it throws, current
            // stays unchanged.
            current = this
        } catch (_: Throwable) {
        }
    }

    /**
     * current keeps pointing at this instance after destroy if it already did. Only resumed is cleared.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            // If current is null, it is set to this instance even though the instance is being
            // destroyed.
            if (current == null) current = this
            resumed = false
        } catch (_: Throwable) {
        }
    }

    final override fun onPause() {
        try {
            super.onPause()
            // After a pause, current still points here and only resumed turns false.
            current = this
            resumed = false
        } catch (_: Throwable) {
        }
    }

    final override fun onRestoreInstanceState(instance: Bundle) {
        try {
            super.onRestoreInstanceState(instance)
            // resumed becomes true even if restoring the state throws.
            resumed = true
        } catch (_: Throwable) {
            resumed = true
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            current = this
            resumed = true
        } catch (_: Throwable) {
        }
    }

    final override fun onSaveInstanceState(instance: Bundle) {
        try {
            super.onSaveInstanceState(instance)
            // If saving into the real bundle throws, the save is retried into a new empty Bundle,
            // and that bundle is not kept.
            resumed = false
        } catch (_: Throwable) {
            try {
                super.onSaveInstanceState(Bundle())
                resumed = false
            } catch (_: Throwable) {
            }
        }
    }

    final override fun onStop() {
        try {
            super.onStop()
            // Same rule as onDestroy: an instance is stored only when current is null.
            if (current == null) current = this
            resumed = false
        } catch (_: Throwable) {
        }
    }

    fun openDocumentTree(onComplete: ResultCallback) {
        try {
            // Requests a directory with read, write, persistable and prefix URI grants.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
            AppContext.instance.openDocumentTreeCallback = onComplete

            // When no app handles the intent, a toast is shown and the stored callback is called
            // with (0, null) and then cleared.
            try {
                openDocumentTreeLauncher.launch(intent)
            } catch (_: ActivityNotFoundException) {
                showToastOnMainThread("No app can handle file picking")
                AppContext.instance.openDocumentTreeCallback?.invoke(0, null)
                AppContext.instance.openDocumentTreeCallback = null
            }
        } catch (_: Throwable) {
            // Any other throw, including one from the inner handler, sends (0, null) to whatever
            // callback is stored and clears it.
            AppContext.instance.openDocumentTreeCallback?.invoke(0, null)
            AppContext.instance.openDocumentTreeCallback = null
        }
    }

    fun openDocument(onComplete: ResultCallback) {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            // Any MIME type, limited to openable documents, with the same grants as the tree
            // picker except the prefix grant.
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            AppContext.instance.openDocumentCallback = onComplete

            try {
                openDocumentLauncher.launch(intent)
            } catch (_: ActivityNotFoundException) {
                showToastOnMainThread("No app can handle file picking")
                AppContext.instance.openDocumentCallback?.invoke(0, null)
                AppContext.instance.openDocumentCallback = null
            }
        } catch (_: Throwable) {
            AppContext.instance.openDocumentCallback?.invoke(0, null)
            AppContext.instance.openDocumentCallback = null
        }
    }


    /**
     * Same behavior as openDocumentTree.
     */
    fun launchDirectoryPicker(onComplete: ResultCallback) = openDocumentTree(onComplete)

    abstract fun onStorageReady()

    companion object {
        // Process-wide state shared by every instance, volatile for reads from other threads.
        // current holds a strong reference to an activity, and this class only ever assigns it
        // this, never null.
        @JvmField
        @Volatile
        var resumed: Boolean = false

        @JvmField
        @Volatile
        var current: MyMainActivity? = null

        // Read-only aliases of current and resumed.
        val instance: MyMainActivity? get() = current
        val isRunning: Boolean get() = resumed
    }
}
