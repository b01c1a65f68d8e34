package unnamed;

import androidx.core.splashscreen.SplashScreen;

import com.torbera.rufus.MainActivity;

/**
 * Forwards a single-method callback to target. The app's use: the splash screen's keep-on-screen
 * condition, which holds while MainActivity.initialRun is true.
 */
public final class CallbackAdapter implements SplashScreen.KeepOnScreenCondition {
    public final int kind;
    public final Object target;
    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        // The splash screen stays visible while MainActivity.initialRun is true and is released
        // once it becomes false.
        return ((MainActivity) this.target).initialRun;
    }
}
