package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command. It launches the launcher activity as Android would, lets
 * the start-up run for a few seconds, writes the screen to a PNG where Robolectric's native
 * graphics exist for this machine (else it says so) and prints the texts on the screen. Run it
 * with -Dtest=StartApp.
 */
@RunWith(StartApp.Runner::class)
class StartApp {
    /** Robolectric's runner, in native graphics mode where the native runtime exists for this machine. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass.also {
        if (nativeGraphics) System.setProperty("robolectric.graphicsMode", GraphicsMode.Mode.NATIVE.name)
    })

    companion object {
        /** SDK 35's native runtime: a library in android-all for this system and processor. */
        val nativeGraphics = StartApp::class.java.classLoader.getResource("native/" +
            System.getProperty("os.name").lowercase().substringBefore(' ') + "/" +
            System.getProperty("os.arch").replace("amd64", "x86_64") + "/" + System.mapLibraryName("android_runtime")) != null
    }

    @Test
    fun start() {
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName("com.torbera.rufus.MainActivity") as Class<Activity>
        val activity = Robolectric.buildActivity(launcher).setup().get()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // An activity that the start opened (the out-of-date dialog) comes on top.
        val opened = shadowOf(activity.application).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val top = opened?.component?.let { Robolectric.buildActivity(Class.forName(it.className) as Class<Activity>, opened).setup().get() }
        shadowOf(Looper.getMainLooper()).idle()
        val root = (top ?: activity).window.decorView
        if (nativeGraphics) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File(System.getProperty("screen", "target/screen.png")).absoluteFile
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: $png (${root.width}x${root.height})")
        } else {
            println("Screen: no picture, Robolectric's native graphics do not exist for ${System.getProperty("os.name")} ${System.getProperty("os.arch")} (${root.width}x${root.height})")
        }
        printTexts(root)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        when (view) {
            is TextView -> if (view.text.isNotBlank()) println("  ${view.javaClass.simpleName}: ${view.text}")
            is Spinner -> println("  Spinner: ${view.selectedItem}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
