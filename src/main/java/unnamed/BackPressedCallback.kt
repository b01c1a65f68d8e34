package unnamed

import androidx.activity.OnBackPressedCallback
import com.torbera.commons.BrowserActivity

/** Back goes to the previous page of the browser, and leaves it when there is none. */
class BackPressedCallback(val activity: BrowserActivity, val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val webView = activity.webView
        if (webView.canGoBack()) webView.goBack() else activity.finish()
    }
}
