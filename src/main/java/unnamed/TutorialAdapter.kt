/*
 * Serves the tutorial steps to a ViewPager2, one page per step, each page a single TextView built
 * in code with no layout file. The holder keeps that view, and binding fills it with the step's
 * text and its picture.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Pages of the OTG tutorial: each step's picture above its text. */
class TutorialAdapter(val items: List<TutorialStep>) : RecyclerView.Adapter<TutorialAdapter.StepHolder>() {

    class StepHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepHolder {
        val text = TextView(parent.context).apply {
            // ViewPager2 requires pages that fill it.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            // The size is in sp, so it follows the user's font scale.
            textSize = 18f
            // The gap between picture and text is in pixels, not dp.
            compoundDrawablePadding = 24
        }
        return StepHolder(text)
    }

    override fun onBindViewHolder(holder: StepHolder, position: Int) {
        val step = items[position]
        holder.text.text = step.string
        // Only the top slot is set, at the drawable's own size. A drawableRes of 0 leaves the page
        // with text alone.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(0, step.drawableRes, 0, 0)
    }

    override fun getItemCount(): Int = items.size
}
