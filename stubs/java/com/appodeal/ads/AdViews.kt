// Stand-in for the Appodeal ads SDK's ad views (com.appodeal.ads): only the members the app calls.
// With no ad network here no ad is ever loaded.
package com.appodeal.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A loaded native ad. */
class NativeAd

/** The medium-rectangle ad view. */
class MrecView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

/** The banner ad view. */
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
