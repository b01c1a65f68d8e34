/*
 * On every animator frame, reads the current float value, feeds it into the shared AnimationState,
 * applies it to the drawable and requests a redraw.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class PulseAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatedDrawable drawable;
    public final AnimationState state;

    public PulseAnimatorListener(AnimatedDrawable drawable, AnimationState state) {
        this.drawable = drawable;
        this.state = state;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float floatValue = ((Float) animation.getAnimatedValue()).floatValue();
        AnimationState state = this.state;
        // updateState receives the state before applyProgress is handed the same object and the
        // same value.
        AnimatedDrawable.updateState(floatValue, state);
        AnimatedDrawable drawable = this.drawable;
        AnimatedDrawable.applyProgress(drawable, floatValue, state, false);
        drawable.invalidateSelf();
    }
}
