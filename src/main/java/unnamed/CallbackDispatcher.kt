package unnamed

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.torbera.commons.BrowserActivity

/**
 * Single-method callback that forwards to the handler selected by [kind], passing along the two
 * captured values [first] and [second]. The app's branch is the BrowserActivity insets handler.
 */
class CallbackDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(
        view: View,
        compat: WindowInsetsCompat
    ): WindowInsetsCompat {
        // BrowserActivity edge-to-edge inset handler.
        val contentContainer = first as View?
        val activity = second as BrowserActivity
        val typeMask = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        val bars: Insets = compat.getInsets(typeMask)
        // The view's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        lp.leftMargin = bars.left
        lp.bottomMargin = bars.bottom
        lp.rightMargin = bars.right
        lp.topMargin = bars.top
        // The margins were changed in place, so they are set back on the view to apply them.
        view.setLayoutParams(lp)
        // first must be non-null for this handler, because the !! throws NullPointerException
        // otherwise. second must be a BrowserActivity.
        contentContainer!!.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                ColorResources.colorPrimaryDark
            )
        )
        // The bars and cutout are already taken as margins, so consuming the insets keeps child
        // views from padding for them again.
        return WindowInsetsCompat.CONSUMED
    }
}
