/*
 * Click listener that sends each click to one of two static handlers on xd, chosen by the type
 * given at construction: 0 calls xd.a and any other value calls xd.b, both with the owner and the
 * clicked view.
 */
package unnamed;

import android.view.View;

import com.my.target.xd;

public final class ClickListener3 implements View.OnClickListener {
    public final int type;
    public final xd target;

    public ClickListener3(xd owner, int i) {
        this.type = i;
        this.target = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        xd owner = this.target;
        switch (i) {
            case 0:
                xd.a(owner, view);
                return;
            default:
                xd.b(owner, view);
                return;
        }
    }
}
