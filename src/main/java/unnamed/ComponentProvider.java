/*
 * Supplies an object through the k7 interface by building it from the held Context when a() is
 * called.
 */
package unnamed;

import android.content.Context;

public final class ComponentProvider implements com.startapp.sdk.internal.k7 {
    public final int type;
    public final Context context;

    public ComponentProvider(Context context, int i) {
        this.type = i;
        this.context = context;
    }

    @Override // com.startapp.sdk.internal.k7
    public final Object a() {
        int i = this.type;
        Context context = this.context;
        // Type 0 selects b and every other type selects d; the stored context is passed unchanged
        // to either.
        switch (i) {
            case 0:
                return com.startapp.sdk.components.a.b(context);
            default:
                return com.startapp.sdk.components.a.d(context);
        }
    }
}
