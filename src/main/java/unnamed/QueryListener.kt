package unnamed

import android.webkit.URLUtil
import androidx.appcompat.widget.SearchView
import com.torbera.commons.BrowserActivity
import java.net.URLEncoder

/**
 * Runs what is typed in the browser's bar: a web address opens as it is (https:// is added when no
 * scheme is given), anything else is searched for.
 */
class QueryListener(val activity: BrowserActivity) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String): Boolean {
        val text = query.trim()
        if (text.isEmpty()) return true
        val url = when {
            URLUtil.isNetworkUrl(text) || URLUtil.isAssetUrl(text) -> text
            !text.contains(' ') && text.contains('.') -> "https://$text"
            else -> "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8")
        }
        activity.webView.loadUrl(url)
        activity.setUrl(url)
        activity.searchView.clearFocus()
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean = false
}
