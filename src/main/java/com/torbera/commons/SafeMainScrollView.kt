package com.torbera.commons

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent
import android.widget.ScrollView
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * ScrollView that tolerates a corrupted view parent hierarchy: size changes and
 * focus requests that fail inside the base implementation are reported instead
 * of crashing, and focus requests for views that are no longer descendants are ignored.
 */
class SafeMainScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Iteratively check if a view is a descendant of this ScrollView.
     * Detects circular parent references.
     */
    fun isDescendantView(view: View): Boolean {
        // The walk starts at the view's parent, so a direct child is found on the first step and a
        // view passed as this ScrollView only matches through a loop.
        var current: ViewParent? = view.parent
        val visited = mutableSetOf<ViewParent>()
        var iterations = 0

        while (current != null) {
            if (current === this) return true

            // Detect circular parent references
            if (!visited.add(current)) {
                FirebaseCrashlytics.getInstance().log(
                    "SafeMainScrollView: Circular view parent hierarchy detected. " +
                            "This may indicate a view hierarchy corruption. " +
                            "Iterations: $iterations"
                )
                return false
            }

            current = current.parent
            // The cap bounds the walk to 1000 steps. A chain deeper than that returns false, the
            // same as a view outside this ScrollView.
            if (++iterations > 1000) { // Safety limit
                FirebaseCrashlytics.getInstance().log(
                    "SafeMainScrollView: View hierarchy traversal exceeded 1000 iterations. " +
                            "This may indicate a problem with the view hierarchy."
                )
                break
            }
        }

        return false
    }

    /**
     * Override onSizeChanged to catch failures of the base implementation.
     * On failure the focus is cleared and the exception is reported.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        try {

            // The base implementation works with the currently focused view. On failure, focus is
            // cleared so later calls have none to work with, and the throwable is reported rather
            // than rethrown. Errors are swallowed too.
            super.onSizeChanged(w, h, oldw, oldh)
        } catch (e: IllegalArgumentException) {
            clearFocus()
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: Exception) {
            clearFocus()
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: Error) {
            clearFocus()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Override requestChildFocus to prevent focus propagation through a broken hierarchy.
     * Ignores the call if either view is no longer a valid descendant of this ScrollView.
     */
    override fun requestChildFocus(child: View, focused: View) {
        // Both views must reach this ScrollView through their parent chains. Otherwise the request
        // is dropped, and this view's focus state is left unchanged.
        if (!isDescendantView(child) || !isDescendantView(focused)) {
            FirebaseCrashlytics.getInstance().log(
                "SafeMainScrollView: Ignored stale focus target"
            )
            return
        }

        try {
            // Unlike onSizeChanged, focus is not cleared when this call fails.
            super.requestChildFocus(child, focused)
        } catch (e: IllegalArgumentException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: Error) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
