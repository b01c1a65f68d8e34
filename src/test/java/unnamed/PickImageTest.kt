package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.torbera.rufus.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen's image picker: the picked file is inspected and the screen shows what it is.
 * It moves to src/test/java when MainActivity joins the build.
 */
@RunWith(RobolectricTestRunner::class)
class PickImageTest {
    @get:Rule val tmp = TemporaryFolder()

    /** Turns the main looper until the condition holds (at most 120 s). */
    private fun turnUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 120000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Whether the app is at rest: nothing due on the main looper and no coroutine worker running. */
    private fun atRest() = shadowOf(Looper.getMainLooper()).isIdle && Thread.getAllStackTraces().keys
        .none { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }

    /**
     * Presses "pick" (the button refuses clicks for a second after one) and answers the document
     * picker with the file once the app has been at rest for five turns: a user takes longer to
     * choose than the screen takes to let go of the image it held (SuspendTaskLambda 14).
     */
    private fun pick(activity: MainActivity, screen: SettingsScreen, file: File) {
        turnUntil { screen.btnPick.performClick() }
        var turnsAtRest = 0
        turnUntil {
            turnsAtRest = if (atRest()) turnsAtRest + 1 else 0
            turnsAtRest >= 5 && shadowOf(activity).peekNextStartedActivityForResult() != null
        }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun aPickedImageIsShownAndAFileThatIsNoImageIsRefused() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        turnUntil { !activity.initialRun }
        turnUntil { activity.supportFragmentManager.fragments.any { it is SettingsScreen && it.view != null } }
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SettingsScreen>().first()

        val files = mapOf("isolinux/isolinux.bin" to ByteArray(2048) { 1 }, "isolinux/isolinux.cfg" to "default linux\n".toByteArray())
        val iso = ImageFiles.iso(tmp.newFolder("iso"), files, bootImage = "isolinux/isolinux.bin")
        pick(activity, screen, iso)
        turnUntil { screen.viewModel.account.value != null && screen.tvIsoSize.text.isNotEmpty() }
        val info = screen.viewModel.account.value!!
        assertTrue(info.bootloaders.any { it.type == BootEntryType.ISOLINUX_BIN })
        assertEquals("image.iso", screen.tvIsoFile.text.toString())
        assertEquals("image.iso", screen.tvIsoLabel.text.toString())
        // The size shown is the total of the image's files
        val handle = screen.viewModel.archiveHandle.value!!
        assertEquals(handle.entries().filter { !it.isDirectory }.sumOf { it.size }, info.timestamp)
        assertEquals(DialogHelper.formatSize(info.timestamp), screen.tvIsoSize.text.toString())

        // needsSetup() is false for this image, so the screen warns that it may not boot
        turnUntil { dialogMessage() == activity.getString(R.string.non_bootable_warning) }
        ShadowDialog.getLatestDialog().dismiss()

        val notes = File(tmp.root, "notes.txt").apply { writeText("no image here\n".repeat(100)) }
        pick(activity, screen, notes)
        turnUntil { dialogMessage() == activity.getString(R.string.unsupported_file) }
        turnUntil { screen.viewModel.account.value == null }
    }
}
