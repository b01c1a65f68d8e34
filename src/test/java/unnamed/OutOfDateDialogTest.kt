/*
 * Checks the update dialog that start-up opens from two system properties: the update link and
 * whether the update is forced. openAtStart sets both properties, starts the main activity and
 * takes the activity the application then starts, which must be OutOfDateDialog, and builds it
 * from that intent. The unforced dialog offers cancel, and its update button opens the link. The
 * forced dialog hides cancel and shows the shutdown notice.
 */
package unnamed

import android.content.Intent
import android.view.View
import com.torbera.data.Loader
import com.torbera.data.OutOfDateDialog
import com.torbera.data.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OutOfDateDialogTest {
    /** Starts the app with the update setting given: the native loader opens the dialog. */
    private fun openAtStart(force: Boolean): OutOfDateDialog {
        System.setProperty("torbera.update.url", "https://example.org/new")
        System.setProperty("torbera.update.force", force.toString())
        Loader.libraryLoaded = false // each test's start loads the library's data
        startMain()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The dialog is started on the application, not on the activity, so the application's
        // shadow is the one watched.
        turnUntil { app.peekNextStartedActivity() != null }
        val started = app.nextStartedActivity
        assertEquals(OutOfDateDialog::class.java.name, started.component!!.className)
        // Building with the started intent gives the dialog the same intent that start-up made.
        return Robolectric.buildActivity(OutOfDateDialog::class.java, started).setup().get()
    }

    @Test
    fun showsUpdateAndCancelAndUpdateOpensTheLink() {
        val dialog = openAtStart(false)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_cancel).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.txt_shutdown).visibility)
        dialog.findViewById<View>(R.id.btn_update).performClick()
        val view = shadowOf(dialog).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.org/new", view.dataString)
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun forcedModeShowsTheShutdownNoticeAndNoCancel() {
        val dialog = openAtStart(true)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_update).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.txt_shutdown).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_cancel).visibility)
    }
}
