package unnamed

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torbera.commons.OtgTutorialActivity
import com.torbera.rufus.MainActivity
import java.security.Permission
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Help, rate-us and back on the main screen. */
@RunWith(RobolectricTestRunner::class)
class MainScreenHelpTest {
    /** Turns the main looper until the condition holds (at most 120 s). */
    private fun turnUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 120000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The main screen once its start-up is done: the first USB scan over and its progress dialog gone. */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity ->
        turnUntil {
            !activity.initialRun && UsbPermissionHelper.pendingResult && UsbPermissionHelper.scanJob.get() == null &&
                activity.supportFragmentManager.fragments.singleOrNull() is SettingsScreen
        }
    }

    /** The showing dialog that holds the view, once it shows. */
    private fun dialogWith(id: Int, text: String? = null): Dialog {
        val holds = { dialog: Dialog ->
            dialog.isShowing && dialog.findViewById<View>(id)?.let { text == null || (it as TextView).text == text } == true
        }
        turnUntil { ShadowDialog.getShownDialogs().any(holds) }
        return ShadowDialog.getShownDialogs().last(holds)
    }

    @Test
    fun helpOpensTheTutorialAndTheContactPage() {
        val activity = start()
        activity.findViewById<View>(R.id.btn_help).callOnClick()
        dialogWith(R.id.btnOtgTutorial).findViewById<View>(R.id.btnOtgTutorial).performClick()
        assertEquals(OtgTutorialActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.btn_help).callOnClick()
        dialogWith(R.id.btnContactSupport).findViewById<View>(R.id.btnContactSupport).performClick()
        turnUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://www.app-vendor.example/contact.html", view.dataString)
    }

    @Test
    fun rateUsOpensTheStoreListing() {
        val activity = start()
        activity.findViewById<View>(R.id.btn_rate).callOnClick()
        (dialogWith(android.R.id.message, activity.getString(R.string.rate_us_msg)) as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        turnUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val listing = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, listing.action)
        assertEquals("market://details?id=" + activity.packageName, listing.dataString)
    }

    @Test
    fun twoBackPressesWithinThreeSecondsExitAndOneShowsTheToast() {
        val activity = start()
        val back = { activity.onBackPressedDispatcher.onBackPressed(); shadowOf(Looper.getMainLooper()).idle() }
        val toasts = ShadowToast.shownToastCount()
        back()
        assertEquals(activity.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast())
        activity.lastCheckMillis = System.currentTimeMillis() - 3000
        back()
        assertEquals("three seconds later it only shows the toast again", toasts + 2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)

        // The exit ends the process: the test's security manager stops it and records its status.
        val exits = mutableListOf<Int>()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit $status")
            }
        })
        try {
            runCatching { back() }
        } finally {
            System.setSecurityManager(null)
        }
        assertTrue(activity.isFinishing)
        assertEquals(listOf(0), exits)
    }
}
