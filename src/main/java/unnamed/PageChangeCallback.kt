package unnamed

import androidx.viewpager2.widget.ViewPager2
import com.torbera.commons.OtgTutorialActivity

/** Shows the tutorial's arrows that fit the page now selected. */
class PageChangeCallback(val activity: OtgTutorialActivity, val adapter: TutorialAdapter) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.updateArrowVisibility(position, adapter.items.size)
    }
}
