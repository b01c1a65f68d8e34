package unnamed

import android.view.View
import com.torbera.commons.OtgTutorialActivity

/** The tutorial's buttons: 0 goes one page left, 1 one page right, 2 (Done) closes the tutorial. */
class StepClickListener(val activity: OtgTutorialActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val pager = activity.viewPager
        val count = pager.adapter?.itemCount ?: 0
        when (action) {
            0 -> if (pager.currentItem > 0) pager.currentItem = pager.currentItem - 1
            1 -> if (pager.currentItem < count - 1) pager.currentItem = pager.currentItem + 1
            else -> activity.finish()
        }
    }
}
