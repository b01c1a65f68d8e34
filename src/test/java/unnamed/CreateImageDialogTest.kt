package unnamed

import android.os.Looper
import android.widget.EditText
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

/**
 * The "Create IMG" dialog's fields: what each takes, the size it makes of them, and when OK is on
 * (CreateImageTest runs the whole job).
 */
@RunWith(RobolectricTestRunner::class)
class CreateImageDialogTest {
    private fun turnUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 120000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun okWaitsForANameAndASizeAndTheFieldsDropWhatTheyCannotHold() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        turnUntil { !activity.initialRun }
        activity.btnCreateImg.performClick()
        turnUntil { activity.supportFragmentManager.fragments.any { it is CreateFileSystemDialog && it.view != null } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CreateFileSystemDialog>().first()
        val view = dialog.requireView()
        val name = view.findViewById<EditText>(R.id.etFileName)
        val size = view.findViewById<EditText>(R.id.etFileSize)
        val unit = view.findViewById<Spinner>(R.id.spinnerSizeType)
        val ok = view.findViewById<TextView>(R.id.btnOK)
        assertEquals("GB", unit.selectedItem)
        assertEquals(FileSystemType.FAT32, view.findViewById<Spinner>(R.id.spinnerFileSystemType).selectedItem)
        turnUntil { dialog.isResumed }
        assertFalse(ok.isEnabled)

        name.setText("n".repeat(30))
        assertEquals(24, name.text.length)
        name.setText("my:disk/<1>?")
        assertEquals("mydisk1", name.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse("no size yet", ok.isEnabled)

        size.setText("2 GB")
        assertEquals("2", size.text.toString())
        turnUntil { ok.isEnabled }
        assertEquals(2L shl 30, dialog.fileSize.value)
        unit.setSelection(0)
        turnUntil { dialog.fileSize.value == 2L shl 20 }

        name.setText("")
        turnUntil { !ok.isEnabled }
    }
}
