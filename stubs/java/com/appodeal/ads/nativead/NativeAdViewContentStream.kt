// Stand-in for the Appodeal ads SDK's native ad view (com.appodeal.ads.nativead): only the members
// the app calls.
package com.appodeal.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.appodeal.ads.NativeAd

/** Shows a native ad; registering fails, as no ad network is here to count the impression. */
class NativeAdViewContentStream @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun registerView(ad: NativeAd): Boolean = false
}
