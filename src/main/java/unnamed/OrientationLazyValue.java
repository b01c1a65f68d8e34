/*
 * Defers a rendering-orientation computation until get is called, then passes the stored
 * orientation to one of two static AdaptiveRenderingParamsKt helpers.
 */
package unnamed;

import io.bidmachine.ads.networks.adaptiverendering.AdaptiveRenderingParamsKt;
import io.bidmachine.utils.lazy.LazyValue;

public final class OrientationLazyValue implements LazyValue {
    public final int mode;
    public final io.bidmachine.protobuf.rendering.Rendering.Orientation orientation;

    public OrientationLazyValue(io.bidmachine.protobuf.rendering.Rendering.Orientation orientation, int mode) {
        this.mode = mode;
        this.orientation = orientation;
    }

    @Override
    public final Object get() {
        int mode = this.mode;
        io.bidmachine.protobuf.rendering.Rendering.Orientation orientation = this.orientation;
        // Mode 0 picks the first helper; every other mode value, negatives included, takes the
        // default branch.
        switch (mode) {
            case 0:
                return AdaptiveRenderingParamsKt.h(orientation);
            default:
                return AdaptiveRenderingParamsKt.f(orientation);
        }
    }
}
