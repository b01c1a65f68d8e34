/*
 * Starts BrowserActivity under Robolectric, with the shadow ConnectivityManager reporting either a
 * Wi-Fi network or none, and checks the URL its WebView last loaded. online attaches Wi-Fi
 * capabilities to the active network and must run before the activity is built, since the first
 * page is chosen when the activity starts. loaded reads the shadow WebView's last URL, and the
 * back test fills the shadow history so the first back press has a page to return to.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.torbera.commons.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    private val connectivity =
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun online() {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The capabilities are set on whichever network is active at the time, so the activity's
        // check of the active network sees Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    private fun loaded(activity: BrowserActivity) = shadowOf(activity.webView).lastLoadedUrl

    @Test
    fun opensTheStartPageWhenOnlineAndShowsItsAddress() {
        online()
        val activity = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        assertEquals("https://www.google.com", loaded(activity))
        assertEquals("https://www.google.com", activity.searchView.query.toString())
    }

    @Test
    fun opensTheOfflinePageWithoutNetwork() {
        // Clearing the active network info makes the activity treat the device as offline and load
        // the bundled asset page.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        assertEquals("file:///android_asset/offline.html", loaded(activity))
    }

    @Test
    fun runsWhatIsTypedInTheBarAsSearchOrAddress() {
        online()
        val activity = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        // The second argument submits the query. Text with spaces becomes a search with
        // plus-encoded terms, a bare host gains https, and an explicit scheme is kept.
        activity.searchView.setQuery("usb boot drive", true)
        assertEquals("https://www.google.com/search?q=usb+boot+drive", loaded(activity))
        activity.searchView.setQuery("example.org/page", true)
        assertEquals("https://example.org/page", loaded(activity))
        activity.searchView.setQuery("http://example.org", true)
        assertEquals("http://example.org", loaded(activity))
    }

    @Test
    fun backGoesToTheEarlierPageThenLeaves() {
        online()
        val activity = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        // The page's history, as the web engine keeps it.
        shadowOf(activity.webView).pushEntryToHistory("https://www.google.com")
        shadowOf(activity.webView).pushEntryToHistory("https://example.org")
        // The first back press must go back within the page history without closing the activity.
        // The second one finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
