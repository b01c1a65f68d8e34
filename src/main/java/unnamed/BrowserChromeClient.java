/*
 * Mirrors WebView loading progress into the owning BrowserActivity: on each progress change it
 * pushes the current page URL, when there is one, and sets the activity's progress bar to the new
 * value.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.torbera.commons.BrowserActivity;

public final class BrowserChromeClient extends WebChromeClient {
    public final BrowserActivity activity;

    public BrowserChromeClient(BrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        String url = view.getUrl();
        BrowserActivity browserActivity = activity;
        // A null URL, for example before any page has committed, leaves the activity's URL
        // unchanged, but progress is still reported.
        if (url != null) {
            String url2 = view.getUrl();
            int i = BrowserActivity.defaultIndex;
            browserActivity.setUrl(url2);
        }
        ProgressBar progressBar = browserActivity.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        } else {
            // If the activity has not yet assigned its progress bar, this throws Kotlin's
            // uninitialized-property exception naming mProgressBar.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
            throw null;
        }
    }
}
