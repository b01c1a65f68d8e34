/*
 * Launches the activity with startMain, waits until an IsoBurnerFragment has a view, then checks
 * the first state of its controls: the activity is still running, there are three modes, no image
 * file is chosen, and the boot and file system lists are not empty.
 */
package unnamed

import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher starts: the splash is released and the main screen shows its controls. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun startsOnTheMainScreen() {
        val activity = startMain()
        // startMain only waits for initialRun to clear, but the fragment's view can come later,
        // and requireView throws until it exists.
        turnUntil { activity.supportFragmentManager.fragments.any { it is IsoBurnerFragment && it.view != null } }

        assertFalse(activity.isFinishing)
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<IsoBurnerFragment>().single()
        assertEquals(3, activity.spinnerMode.adapter.count)
        val view = screen.requireView()
        assertTrue(view.findViewById<TextView>(R.id.tv_iso_file).text.contains(activity.getString(R.string.not_selected)))
        assertTrue(view.findViewById<Spinner>(R.id.boot_selection_spinner).adapter.count > 0)
        assertTrue(view.findViewById<Spinner>(R.id.filesystem_spinner).adapter.count > 0)
    }
}
