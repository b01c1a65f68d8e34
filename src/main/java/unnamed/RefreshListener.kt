package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torbera.commons.BrowserActivity

/** A pull on the browser page loads it again. */
class RefreshListener(val activity: BrowserActivity, val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.webView.reload()
    }
}
