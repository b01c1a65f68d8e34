package unnamed

import androidx.fragment.app.Fragment

/**
 * A screen in the main activity's fragment container. Back and mode changes ask it first whether
 * it may be left: a screen that is busy answers false from releaseResources.
 */
abstract class BaseFragment : Fragment() {
    open fun releaseResources(): Boolean = true

    fun confirmLeave(): Boolean = releaseResources()

    fun canLeave(): Boolean = releaseResources()
}
