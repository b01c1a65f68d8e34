/*
 * Writes a String into one field of an AdSystem.Builder, chosen by fieldId: 0 sets the version,
 * and any other value sets the server name.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.AdSystem;

public final class AdSystemFieldConsumer implements Consumer {
    public final int fieldId;
    public final AdSystem.Builder overridden;

    public AdSystemFieldConsumer(AdSystem.Builder builder, int i) {
        this.fieldId = i;
        this.overridden = builder;
    }

    @Override // com.smaato.sdk.core.util.fi.Consumer
    public final void accept(Object obj) {
        int i = this.fieldId;
        AdSystem.Builder builder = this.overridden;
        // The cast throws ClassCastException for a non-String argument, while null passes straight
        // to the setter.
        String value = (String) obj;
        switch (i) {
            case 0:
                builder.setVersion(value);
                return;
            default:
                builder.setServerName(value);
                return;
        }
    }
}
