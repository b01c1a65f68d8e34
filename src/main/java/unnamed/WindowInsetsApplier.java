/*
 * Applies window insets through one of two static helpers chosen by mode, passing along a stored
 * int.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import io.bidmachine.util.ViewUtilsKt;

public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    public final int mode;

    /**
     * The first argument becomes value and the second becomes mode; mode 0 selects ViewUtilsKt.a,
     * and any other number selects the w.a helper.
     */
    public WindowInsetsApplier(int i, int i2) {
        this.mode = i2;
        this.value = i;
    }

    public final int value;

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int i = this.mode;
        int i2 = this.value;
        switch (i) {
            case 0:
                return ViewUtilsKt.a(i2, view, windowInsets);
            default:
                return com.zmaticoo.sdk.flow.components.video.template.w.a(i2, view, windowInsets);
        }
    }
}
