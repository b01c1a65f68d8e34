/*
 * Handles downloads that a page starts by opening their URL with an ACTION_VIEW intent. When no
 * app can take it, a short toast says so.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener
import android.widget.Toast
import com.torbera.commons.BrowserActivity

/** Hands a download that a page starts to the app that opens such links. */
class DownloadHandler(val activity: BrowserActivity) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        try {
            // Only the URL reaches the intent; the user agent, disposition, MIME type and length
            // are dropped.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(activity, activity.getString(StringResources.could_not_open_browser), Toast.LENGTH_SHORT).show()
        }
    }
}
