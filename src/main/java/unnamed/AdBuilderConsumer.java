/*
 * Sets one field of a VAST Ad.Builder from each value it receives, with the mode fixed at
 * construction choosing which setter runs.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.Ad;

public final class AdBuilderConsumer implements Consumer {
    public final Ad.Builder builder;
    /**
     * 0 sets the id, 1 the sequence and 2 the conditional flag; any other value, negative ones
     * included, sets the ad type.
     */
    public final int mode;

    public AdBuilderConsumer(Ad.Builder builder, int i) {
        this.mode = i;
        this.builder = builder;
    }

    @Override // com.smaato.sdk.core.util.fi.Consumer
    public final void accept(Object obj) {
        int i = this.mode;
        Ad.Builder builder = this.builder;
        // Each cast happens inside its own case, so a value of the wrong type for the chosen mode
        // throws ClassCastException only then.
        switch (i) {
            case 0:
                builder.setId((String) obj);
                return;
            case 1:
                builder.setSequence((Integer) obj);
                return;
            case 2:
                builder.setConditionalAd((Boolean) obj);
                return;
            default:
                builder.setAdType((String) obj);
                return;
        }
    }
}
