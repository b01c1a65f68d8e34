/*
 * Function0 that passes the stored Context to a factory method on each invoke and returns that
 * call's result. Variant 0 calls FirebaseSessionsComponent.MainModule.Companion.a, and any other
 * variant calls Companion.b.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.sessions.FirebaseSessionsComponent;

import kotlin.jvm.functions.Function0;

public final class SessionsComponentProvider implements Function0 {
    public final int variant;
    public final Context context;

    /**
     * The variant is fixed here, so each instance always uses the same factory method.
     */
    public SessionsComponentProvider(Context context, int variant) {
        this.variant = variant;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            default: {
                return FirebaseSessionsComponent.MainModule.Companion.b(this.context);
            }
            case 0: 
        }
        return FirebaseSessionsComponent.MainModule.Companion.a(this.context);
    }
}
