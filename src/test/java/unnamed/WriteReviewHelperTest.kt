/*
 * Checks when WriteReviewHelper asks for a Play review. Before each test the app is marked as
 * installed by the Play Store and the preferences are cleared. start builds a BrowserActivity,
 * creates the helper for it and reads review_attempt_count once the helper has decided. The cases
 * are: one request, then none within a day, another after two days, none at five attempts, and
 * none after a review or for another installer.
 */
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
    /**
     * Read anew on each use rather than held in a field.
     */
    private val prefs get() = DialogHelper.prefs
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun installedFromThePlayStore() {
        val app = RuntimeEnvironment.getApplication()
        // com.android.vending is the Play Store's package name.
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        // commit writes synchronously, so the helper finds empty preferences.
        prefs.edit().clear().commit()
    }

    /**
     * Creates the helper as its activity starts; returns the attempts counted once it has decided
     * (a request counts one: waited for up to 120 s when the case expects one, 1.5 s when not).
     */
    private fun start(asks: Boolean): Int {
        val before = prefs.getInt("review_attempt_count", 0)
        WriteReviewHelper(Robolectric.buildActivity(BrowserActivity::class.java).setup().get())
        // The loop stops when the count changes or at this deadline, so a case expecting no
        // request always waits the full 1.5 s.
        val end = System.currentTimeMillis() + if (asks) 120000 else 1500
        while (prefs.getInt("review_attempt_count", 0) == before && System.currentTimeMillis() < end) {
            // Runs the main-thread work the helper posted before checking the count again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return prefs.getInt("review_attempt_count", 0)
    }

    @Test
    fun asksAtMostOnceADayAndFiveTimesInAll() {
        assertEquals(1, start(asks = true))
        assertEquals("asked less than a day ago", 1, start(asks = false))
        // Moving the last request two days back passes the one-day gap.
        prefs.edit().putLong("last_review_request_time", System.currentTimeMillis() - 2 * day).commit()
        assertEquals(2, start(asks = true))
        // A last request at 1 ms after the epoch is long past, so only the count of 5 can block
        // the request.
        prefs.edit().putInt("review_attempt_count", 5).putLong("last_review_request_time", 1L).commit()
        assertEquals("five attempts made", 5, start(asks = false))
    }

    @Test
    fun asksNeitherAfterAReviewNorOutsideThePlayStore() {
        prefs.edit().putBoolean("app_reviewed", true).commit()
        assertEquals(0, start(asks = false))
        prefs.edit().clear().commit()
        val app = RuntimeEnvironment.getApplication()
        // A null installer means the app was not installed from the Play Store.
        app.packageManager.setInstallerPackageName(app.packageName, null)
        assertEquals(0, start(asks = false))
    }
}
