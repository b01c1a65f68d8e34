package unnamed

import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import com.torbera.rufus.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher starts: the splash is released and the main screen shows its controls. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun startsOnTheMainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }

        assertFalse(activity.isFinishing)
        assertFalse(activity.initialRun)
        val screen = activity.supportFragmentManager.fragments.single()
        assertTrue(screen is IsoBurnerFragment)
        assertEquals(3, activity.spinnerMode.adapter.count)
        val view = screen.requireView()
        assertTrue(view.findViewById<TextView>(R.id.tv_iso_file).text.contains(activity.getString(R.string.not_selected)))
        assertTrue(view.findViewById<Spinner>(R.id.boot_selection_spinner).adapter.count > 0)
        assertTrue(view.findViewById<Spinner>(R.id.filesystem_spinner).adapter.count > 0)
    }
}
