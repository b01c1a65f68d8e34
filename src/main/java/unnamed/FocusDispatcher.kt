package unnamed

import android.view.View
import com.torbera.commons.BrowserActivity

/** When the search bar loses focus without a search, it shows the address of the page again. */
class FocusDispatcher(val activity: BrowserActivity, val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) activity.webView.url?.let { activity.setUrl(it) }
    }
}
