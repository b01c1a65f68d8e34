/*
 * Builds the tutorial activity and walks its four steps with the arrow buttons. It reads a page's
 * text through the RecyclerView that the pager holds as its first child. It checks that the
 * current page and the selected tab stay in step. It also checks that the left arrow is gone on
 * the first page and the right arrow on the last, and that done finishes the activity.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbera.commons.OtgTutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtgTutorialActivityTest {
    private fun page(activity: OtgTutorialActivity, position: Int) =
        ((activity.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView as TextView).text.toString()

    private fun arrows(activity: OtgTutorialActivity) = listOf(activity.arrowLeft.visibility, activity.arrowRight.visibility)

    @Test
    fun pagesThroughItsFourStepsAndDoneClosesIt() {
        val activity = Robolectric.buildActivity(OtgTutorialActivity::class.java).setup().get()
        assertEquals(4, activity.tabLayout.tabCount)
        assertEquals(activity.getString(StringResources.step_1_open_the_settings_app_on_your_phone), page(activity, 0))
        assertEquals(listOf(View.GONE, View.VISIBLE), arrows(activity))
        for (page in 1..3) {
            activity.arrowRight.performClick()
            assertEquals(page, activity.viewPager.currentItem)
            assertEquals(page, activity.tabLayout.selectedTabPosition)
        }
        assertEquals(listOf(View.VISIBLE, View.GONE), arrows(activity))
        activity.arrowRight.performClick()
        assertEquals("no page after the last", 3, activity.viewPager.currentItem)
        activity.arrowLeft.performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), arrows(activity))
        // Done is a MixButton, which takes clicks only over the main screen; its listener is what a click runs.
        activity.doneButton.callOnClick()
        assertTrue(activity.isFinishing)
    }
}
