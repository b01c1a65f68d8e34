/*
 * Applies each received string to one field of a JavaScriptResource.Builder, with the mode set at
 * construction choosing the setter.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.JavaScriptResource;

public final class JavaScriptResourceConsumer implements Consumer {
    public final JavaScriptResource.Builder builder;
    public final int mode;

    public JavaScriptResourceConsumer(JavaScriptResource.Builder builder, int i) {
        this.mode = i;
        this.builder = builder;
    }

    @Override // com.smaato.sdk.core.util.fi.Consumer
    public final void accept(Object obj) {
        // The cast comes before the switch, so a non-String value throws ClassCastException
        // whatever the mode, while null passes the cast.
        String s = (String) obj;
        int i = this.mode;
        JavaScriptResource.Builder builder = this.builder;
        // 0 sets the API framework, 1 the browser-optional value, and any other mode the URI.
        switch (i) {
            case 0:
                builder.setApiFramework(s);
                return;
            case 1:
                builder.setBrowserOptional(s);
                return;
            default:
                builder.setUri(s);
                return;
        }
    }
}
