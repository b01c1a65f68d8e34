package com.torbera.data

import android.app.Application
import android.content.Intent
import android.os.Build
import io.sentry.android.replay.capture.l
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object Loader {
    var libraryLoaded = false

    /** The activity that loads the library (MainActivity's context). */
    var host: unnamed.LoaderHost? = null
    /**
     * This must be assigned before application, extractLibrary or the path search in
     * loadNativeLibrary is used, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var mGetApplication: () -> Application

    @JvmStatic
    fun loadNativeData() {
        loaderNativeLoadData()
    }

    @JvmStatic
    private external fun loaderNativeLoadData()


    @JvmStatic
    val application: Application
        get() = mGetApplication()



    @JvmStatic
    fun extractLibrary(): String? {
        // These two lines are outside the try, so their exceptions reach the caller instead of
        // producing null.
        val app = mGetApplication()
        val architecture = Build.SUPPORTED_ABIS[0]
        return try {
            // Extract library only
            val libPath = "lib/$architecture/libmixapplications.so"
            val outputDir = File(app.filesDir, "extracted_libs/$architecture")
            outputDir.mkdirs()

            val outputFile = File(outputDir, "libmixapplications.so")
            // An existing file is returned as is, and its content is never compared with the
            // asset.
            if (!outputFile.exists()) {
                try {
                    app.assets.open(libPath).use { input ->
                        FileOutputStream(outputFile).use { output ->
                            input.copyTo(output)
                            outputFile.setExecutable(true)
                        }
                    }
                } catch (e: Exception) {
                    outputFile.delete()
                    throw e
                }
            }

            outputFile.absolutePath
        } catch (e: Exception) {
            // Any failure, such as a missing asset, yields null.
            null
        }
    }

    // Opens the update dialog on the main thread
    @JvmStatic
    private fun showUpdateDialog(url: String, force: Boolean) {
        // MainScope runs on the main thread. A new scope is created on each call and is never
        // cancelled.
        MainScope().launch {
            val app = application
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // Application context, not from an Activity.
            app.startActivity(
                Intent(app, OutOfDateDialog::class.java)
                    .putExtra("url", url)
                    .putExtra("force", force)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }


    @JvmStatic
    fun loadNativeLibrary() {

        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to fall
        // through to the next strategy.
        try {
            System.loadLibrary("torbera")
            return
        } catch (e: Exception) {
            e.message
        } catch (e: UnsatisfiedLinkError) {
            e.message
        }

        // Strategy 2: Try to find library in common locations
        val app = mGetApplication()
        val possiblePaths = mutableListOf<String>()
        
        try {
            // Try app's lib directory (modern Android: /data/app/~~hash/package-hash/lib/architecture)
            val libDir = app.applicationInfo.nativeLibraryDir
            if (libDir != null) {
                possiblePaths.add(File(libDir, "libmixapplications.so").absolutePath)
            }
            
            // Walk up from the native library directory to a directory ending with /lib or /libs
            var searchDir = libDir
            // This walks up to a lib or libs directory. For example, "/data/app/x/lib/arm64" stops
            // at "/data/app/x/lib". Without a match, it stops once the path is "/" (length 1), and
            // the check below then skips the block.
            while (searchDir != null && searchDir.length > 4 && 
                   !searchDir.endsWith("/lib") && 
                   !searchDir.endsWith("/lib/") &&
                   !searchDir.endsWith("/libs") &&
                   !searchDir.endsWith("/libs/")) {
                searchDir = File(searchDir).parent
            }
            
            if (searchDir != null && searchDir.length > 4) {
                // Found a directory ending with /lib or /libs, try it directly
                possiblePaths.add(File(searchDir, "libmixapplications.so").absolutePath)
                
                // Also try architecture-specific paths in this directory
                for (abi in Build.SUPPORTED_ABIS) {
                    if (abi != null) {
                        possiblePaths.add(File(File(searchDir, abi), "libmixapplications.so").absolutePath)
                    }
                }
                
                // Try listing subdirectories in case there's a different structure
                File(searchDir).listFiles()?.forEach { file ->
                    if (file.isDirectory) {
                        possiblePaths.add(File(file, "libmixapplications.so").absolutePath)
                    }
                }
            }
            
            // Try dataDir/lib as fallback
            val dataDir = app.dataDir
            if (dataDir != null) {
                possiblePaths.add(File(dataDir, "libmixapplications.so").absolutePath)
                possiblePaths.add(File(File(dataDir, "lib"), "libmixapplications.so").absolutePath)
            }
        } catch (e: Exception) {
            // Ignore paths that can't be resolved
        }

        // Try loading from found paths
        for (path in possiblePaths) {
            val file = File(path)
            if (file.exists()) {
                try {
                    System.load(path)
                    return
                } catch (e: Exception) {
                    e.message
                } catch (e: UnsatisfiedLinkError) {
                    e.message
                }
            }
        }

        // Strategy 3: Extract from assets (fallback for when library isn't directly accessible)
        try {
            val extractedPath = extractLibrary()
            if (extractedPath != null) {
                System.load(extractedPath)
                return
            }
        } catch (e: Exception) {
            e.message
        } catch (e: UnsatisfiedLinkError) {
            e.message
        }

        // All strategies failed
        l.f("Failed to load native library: libmixapplications.so")
    }

}
