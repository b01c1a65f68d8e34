/*
 * Consumer that forwards each accepted value to one of two static FragmentActivity methods. Kind 0
 * passes a Configuration to o, and any other kind passes an Intent to q.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

public final class FragmentActivityConsumer implements Consumer {
    public final int kind;
    public final FragmentActivity activity;

    public FragmentActivityConsumer(FragmentActivity fragmentActivity, int index) {
               this.kind = index;
               this.activity = fragmentActivity;
    }

    @Override
    public final void accept(Object object) {
        int kind = this.kind;
        FragmentActivity activity = this.activity;
        // The cast in each branch must match kind. For example, an Intent sent to kind 0 throws
        // ClassCastException.
        switch (kind) {
            case 0:
                FragmentActivity.o(activity, (Configuration) object);
                return;
            default:
                FragmentActivity.q(activity, (Intent) object);
                return;
        }
    }
}
