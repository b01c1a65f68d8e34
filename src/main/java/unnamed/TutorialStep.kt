package unnamed

import androidx.annotation.DrawableRes

/** One page of the OTG tutorial: its picture and its text. */
data class TutorialStep(@DrawableRes val drawableRes: Int, val string: String)
