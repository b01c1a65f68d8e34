// Stand-in for the Appodeal ads SDK's ad views (com.appodeal.ads): only the members the app calls.
// With no ad network here no ad is ever loaded.
package com.appodeal.ads

import android.content.Context
import android.widget.FrameLayout

/** A loaded native ad. */
class NativeAd

/** The medium-rectangle ad view. */
class MrecView(context: Context) : FrameLayout(context)
