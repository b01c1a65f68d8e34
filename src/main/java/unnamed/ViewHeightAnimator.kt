/*
 * Resizes a view's height to a dp value or, in mode 1, passes its four values to e0.z. In mode 0
 * the view is held through a weak reference and skipped if it is gone, detached or has no layout
 * params. The height is set directly when it is unchanged or the duration is zero; otherwise a
 * ValueAnimator drives it through HeightUpdateListener and HeightAnimationListener. Any throwable
 * falls back to setting the final height directly.
 */
package unnamed

import android.animation.ValueAnimator
import android.view.View
import com.my.tracker.obfuscated.e0
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class ViewHeightAnimator private constructor(
    @JvmField val mode: Int,
    @JvmField val target: Any,
    @JvmField val payload: Any?,
    @JvmField val heightDp: Int,
    @JvmField val durationMs: Long
) : Runnable {

    constructor(heightDp: Int, durationMs: Long, tracker: e0, params: Map<*, *>) : this(1, tracker, params, heightDp, durationMs)

    constructor(viewRef: WeakReference<*>, heightDp: Int, durationMs: Long, listener: ColorProvider?) : this(0, viewRef, listener, heightDp, durationMs)

    override fun run() {
        // Only the two public constructors create instances, and they fix mode at 1 for the e0
        // form and at 0 for the view form.
        if (this.mode != 0) {
            e0.z(heightDp, durationMs, target as e0, payload as Map<*, *>)
            return
        }
        val viewRef = target as WeakReference<*>
        val anchor = payload as ColorProvider?
        val view = viewRef.get() as View? ?: return
        try {
            if (!view.isAttachedToWindow) {
                // только обращение к объекту CpuArchitecture
                CpuArchitecture
                return
            }

            val lp = view.layoutParams
            if (lp == null) {
                CpuArchitecture
                return
            }

            var startHeight = view.height
            // A negative height is clamped to 0 so that the animation starts at zero or above.
            if (startHeight < 0) {
                startHeight = 0
            }

            val endHeight = CpuArchitecture.dpToPx(heightDp, view.context)
            // For example, a view that is already at the target pixel height, or any zero
            // duration, skips the animator; the layout params are reassigned and requestLayout is
            // called so that the change takes effect.
            if (startHeight == endHeight || durationMs == 0L) {
                // Без анимации
                try {
                    lp.height = endHeight
                    view.layoutParams = lp
                    view.requestLayout()
                } catch (ignored: Throwable) { }

                try {
                    CpuArchitecture
                } catch (ignored: Throwable) { }
                return
            }

            // Анимация
            val animator = ValueAnimator.ofInt(startHeight, endHeight)
            animator.duration = durationMs

            // hasStarted starts as false and is shared only with HeightAnimationListener, together
            // with the anchor.
            val hasStarted = Ref.BooleanRef()
            animator.addUpdateListener(HeightUpdateListener(viewRef, animator, lp))
            animator.addListener(HeightAnimationListener(hasStarted, anchor))
            animator.start()

        } catch (throwable: Throwable) {
            // fallback
            val fallbackView = viewRef.get() as View?
            if (fallbackView != null) {
                try {
                    val lp = fallbackView.layoutParams
                    if (lp != null) {
                        lp.height = CpuArchitecture.dpToPx(heightDp, fallbackView.context)
                        fallbackView.layoutParams = lp
                        fallbackView.requestLayout()
                    }
                } catch (ignored: Throwable) { }
            }

            try {
                CpuArchitecture
            } catch (ignored: Throwable) { }
        }
    }
}
