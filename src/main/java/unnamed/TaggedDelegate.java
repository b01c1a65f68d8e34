/*
 * Adapts one target object to several listener and function interfaces by forwarding each call to
 * a static helper. Only a(View, model) looks at kind. Each method casts target to the type its
 * helper needs, so a mismatched target fails with ClassCastException.
 */
package unnamed;

import android.view.View;

import androidx.arch.core.util.Function;

import com.ironsource.K2;
import com.ironsource.M2;

public final class TaggedDelegate implements Function, com.my.target.y1.a, yads.di3, M2, com.my.target.bf.b, com.my.target.g2.a {
    public final int kind;
    public final Object target;

    public TaggedDelegate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a(View view, com.my.target.n2 model) {
        // Kind 4 sends the call to zi.e with an AdViewListener target; any other kind sends it to
        // zi.f with a bf.a target.
        switch(this.kind) {
            case 4: {
                com.my.target.zi.e(((AdViewListener)this.target), view, model);
                return;
            }
            default: {
                com.my.target.zi.f(((com.my.target.bf.a)this.target), view, model);
            }
        }
    }

    @Override
    public Object apply(Object value) {
        // value must be an h5, and the helper's result is returned unchanged.
        return com.applovin.impl.y2.w(((com.applovin.impl.y2)this.target), ((com.applovin.impl.h5)value));
    }

    @Override
    public void a() {
        com.my.target.z1.a(((com.my.target.z1)this.target));
    }

    @Override
    public K2 a(boolean enabled) {
        // The enabled flag is passed through, and the helper's K2 result is returned.
        return com.ironsource.za.b(((com.ironsource.za)this.target), enabled);
    }

    @Override
    public void a(com.my.target.h2 item) {
        com.my.target.zi.c(((com.my.target.zi)this.target), item);
    }
}
