/*
 * LazyValue over an InternalGAMAd whose get calls one of six static methods chosen by kind. Kind 0
 * goes to GAMLoader.c, kinds 1 to 4 go to InternalGAMAd f, e, c and g, and any other kind goes to
 * InternalGAMAd.a. get keeps no cache of its own, so each call runs the chosen method again.
 */
package unnamed;

import io.bidmachine.ads.networks.gam.GAMLoader;
import io.bidmachine.ads.networks.gam.InternalGAMAd;
import io.bidmachine.utils.lazy.LazyValue;

public final class GamAdLazyValue implements LazyValue {

    public final int kind;
    public final InternalGAMAd ad;


    public GamAdLazyValue(InternalGAMAd internalGAMAd, int index) {
        
        this.kind = index;
        this.ad = internalGAMAd;
    }

    @Override
    public final Object get() {
        int kind = this.kind;
        InternalGAMAd ad = this.ad;
        switch (kind) {
            case 0:
                return GAMLoader.c(ad);
            case 1:
                return InternalGAMAd.f(ad);
            case 2:
                return InternalGAMAd.e(ad);
            case 3:
                return InternalGAMAd.c(ad);
            case 4:
                return InternalGAMAd.g(ad);
            default:
                return InternalGAMAd.a(ad);
        }
    }
}
