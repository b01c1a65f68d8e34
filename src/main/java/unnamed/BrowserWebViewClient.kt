package unnamed

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torbera.commons.BrowserActivity

/**
 * Keeps every page in the browser, and shows the progress bar in place of the divider while a page
 * loads.
 */
class BrowserWebViewClient(val activity: BrowserActivity, val kind: Int) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        activity.progressBar.visibility = View.VISIBLE
        activity.divider.visibility = View.GONE
        activity.setUrl(url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        activity.progressBar.visibility = View.GONE
        activity.divider.visibility = View.VISIBLE
        activity.swipeRefreshLayout.isRefreshing = false
    }
}
