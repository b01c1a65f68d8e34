package unnamed

import android.view.View
import com.torbera.commons.BrowserActivity

/**
 * Clicks on the browser's search bar: 0 is its close button, which empties the field and keeps the
 * bar open; 1 opens the bar with the address of the page shown, ready to edit.
 */
class ActionDispatcher(val activity: BrowserActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val searchView = activity.searchView
        if (action == 0) {
            searchView.setQuery("", false)
            searchView.isIconified = false
        } else {
            activity.webView.url?.let { searchView.setQuery(it, false) }
        }
    }
}
