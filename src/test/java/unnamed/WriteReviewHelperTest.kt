package unnamed

import android.os.Looper
import com.torbera.commons.BrowserActivity
import com.torbera.commons.WriteReviewHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class WriteReviewHelperTest {
    private val prefs get() = DialogHelper.prefs
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun installedFromThePlayStore() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        prefs.edit().clear().commit()
    }

    /** Creates the helper as its activity starts; returns the attempts counted once it has decided. */
    private fun start(): Int {
        val before = prefs.getInt("review_attempt_count", 0)
        WriteReviewHelper(Robolectric.buildActivity(BrowserActivity::class.java).setup().get())
        for (i in 0 until 30) {
            shadowOf(Looper.getMainLooper()).idle()
            if (prefs.getInt("review_attempt_count", 0) != before) break
            Thread.sleep(50)
        }
        return prefs.getInt("review_attempt_count", 0)
    }

    @Test
    fun asksAtMostOnceADayAndFiveTimesInAll() {
        assertEquals(1, start())
        assertEquals("asked less than a day ago", 1, start())
        prefs.edit().putLong("last_review_request_time", System.currentTimeMillis() - 2 * day).commit()
        assertEquals(2, start())
        prefs.edit().putInt("review_attempt_count", 5).putLong("last_review_request_time", 1L).commit()
        assertEquals("five attempts made", 5, start())
    }

    @Test
    fun asksNeitherAfterAReviewNorOutsideThePlayStore() {
        prefs.edit().putBoolean("app_reviewed", true).commit()
        assertEquals(0, start())
        prefs.edit().clear().commit()
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.setInstallerPackageName(app.packageName, null)
        assertEquals(0, start())
    }
}
