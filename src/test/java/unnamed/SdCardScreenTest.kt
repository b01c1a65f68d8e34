package unnamed

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.torbera.rufus.MainActivity
import java.io.File
import java.time.Duration
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The SD card job on the main screen, with the stand-in su and card of SdCardTest. It moves to
 * src/test/java when MainActivity joins the build (then SdCardTest.detectsTheCardAndWritesItRaw goes).
 */
@RunWith(RobolectricTestRunner::class)
class SdCardScreenTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var image: File

    @Before
    fun card() {
        image = makeSdCard(tmp.root)
    }

    @After
    fun clear() {
        (UsbPermissionHelper.getStateController() as? SdCardBlockDevice)?.cleanup()
        UsbPermissionHelper.connectionState.set(null)
        listOf("torbera.sdcard.sys", "torbera.sdcard.dev", "torbera.sdcard.node", "torbera.su").forEach(System::clearProperty)
    }

    /** Turns the main looper until the condition holds (at most 60 s). */
    private fun turnUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        turnUntil { !activity.initialRun }
        repeat(20) { turnUntil { true }; Thread.sleep(50) }
        return activity
    }

    /** The main screen in SD card mode: grant root, detect the card, then write it raw. */
    @Test
    fun grantRootDetectAndWriteTheCard() {
        val activity = start()
        DialogHelper.prefs.edit().putBoolean("has_su", false).commit()
        activity.spinnerMode.setSelection(1)
        activity.btnGrantSu.performClick()
        turnUntil { activity.btnDetectSdcard.visibility == View.VISIBLE }
        assertTrue(DialogHelper.prefs.getBoolean("has_su", false))
        assertEquals(View.GONE, activity.btnGrantSu.visibility)

        activity.btnDetectSdcard.performClick()
        turnUntil { activity.sdcardInfoLayout.visibility == View.VISIBLE }
        // This host has no SELinux and no group "system": the node can't be handed over, so the
        // blocks go through dd.
        assertEquals("Permissive", activity.tvSdcardSEMode.text.trim())
        assertEquals("Slow", activity.tvSdcardRWMode.text.trim())
        assertEquals(16L shl 20, UsbPermissionHelper.getStateTime())

        val device = UsbPermissionHelper.getStateController() as SdCardBlockDevice
        val source = Random(15).nextBytes(1 shl 20)
        assertEquals(source.size, device.write(source.size, 0L, source))
        assertArrayEquals(source, image.readBytes().copyOf(source.size))
    }

    @Test
    fun withoutSuGrantingRootSaysTheDeviceIsNotRooted() {
        System.setProperty("torbera.su", File(tmp.root, "no-su").path)
        val activity = start()
        activity.btnGrantSu.performClick()
        // The progress dialog ("verifying...") may show first; the answer is the dialog with a message.
        turnUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<TextView>(android.R.id.message) != null } == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.your_device_is_not_rooted), message.text.toString())
    }
}
