package unnamed

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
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

/**
 * Help, rate-us and back on the main screen. It moves to src/test/java when MainActivity,
 * ActionClickListener and ActionContinuation join the build (with HelpDialogClickListener,
 * AboutClickListener and CallbackAdapter1).
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenHelpTest {
    private fun idle() = repeat(20) { runCatching { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun help(activity: MainActivity): Dialog {
        activity.findViewById<View>(R.id.btn_help).callOnClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun helpOpensTheTutorialAndTheContactPage() {
        val activity = start()
        help(activity).findViewById<View>(R.id.btnOtgTutorial).performClick()
        assertEquals(OtgTutorialActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        help(activity).findViewById<View>(R.id.btnContactSupport).performClick()
        idle()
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
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val listing = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, listing.action)
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.packageName, listing.dataString)
    }

    @Test
    fun twoBackPressesWithinThreeSecondsExitAndOneShowsTheToast() {
        val activity = start()
        val exits = mutableListOf<Int>()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit $status")
            }
        })
        try {
            activity.onBackPressedDispatcher.onBackPressed()
            idle()
            assertEquals(activity.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
            activity.lastCheckMillis = System.currentTimeMillis() - 3000
            activity.onBackPressedDispatcher.onBackPressed()
            idle()
            assertTrue("three seconds later it only shows the toast again", exits.isEmpty())
            activity.onBackPressedDispatcher.onBackPressed()
            idle()
            assertTrue(activity.isFinishing)
            assertEquals(listOf(0), exits)
        } finally {
            System.setSecurityManager(null)
        }
    }
}
